/*
 * Declares the one execute callback a job implements, taking two Calendar values.
 */
package com.calvolia.mip.scheduling.job;

import java.util.Calendar;

public interface IJob  {
    
    /**
     * 执行job
     */
    public void execute(Calendar calendar, Calendar calendar2);
    
}
