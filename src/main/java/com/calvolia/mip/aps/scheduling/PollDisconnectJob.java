/*
 * A Quartz job that finds users whose last poll is more than two minutes old, or who have no
 * recorded poll time, and disconnects them. When the server runs in cloud mode with memcached
 * enabled, it reads the user ids stored under "activeusers" in memcached; otherwise it reads the
 * in-memory sessionMap of MSC3HttpInteface. Each timed-out user loses their activity record and
 * temp folder, and the stored "isclient" counter is decremented but kept at zero or above. A
 * static flag makes a run return at once while an earlier run is still in progress.
 */
package com.calvolia.mip.aps.scheduling;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.service.exception.KeyCannotBeNullException;
import com.calvolia.mip.service.impl.MipMapDataServiceImpl;
import com.calvolia.mip.socket.MSCNetworkHandle;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.web.MSC3HttpInteface;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class PollDisconnectJob implements Job
{

    private static Logger log = Logger.getLogger(PollDisconnectJob.class);
    /**
     * Static so that it is shared by every instance of the job, which lets one execution see that
     * another is still running.
     */
    private static boolean isstart = false;
    /**
     * The service is looked up from the bean factory when the job object is created, so the
     * factory must be ready by then.
     */
    private MipMapDataServiceImpl mipMapDataServiceImpl = (MipMapDataServiceImpl)ServerConfig.beanFacotry.getBean("mipMapDataServiceImpl");

    public void execute(JobExecutionContext context)
        throws JobExecutionException
    {

        // A run that overlaps a previous one logs and returns without scanning anything.
        if (isstart)
        {
            log.debug("");
            return;
        }
        isstart = true;
        try
        {
            if(DhServerNameUtils.isCloud && MSC3HttpInteface.isUseMemcachedb)
            {
                // The memcached value under "activeusers" is a list of user ids, and it may
                // contain the same id more than once.
                List<String> list = (List<String>)MSC3HttpInteface.getMemCachedService().get("activeusers");
                if (list != null && !list.isEmpty())
                {
                    // Iterating over a LinkedHashSet copy visits each id once in list order and
                    // lets the loop change the list. For example, a list [a, b, a] is visited as
                    // a, b.
                    for(String uid:new LinkedHashSet<String>(list))
                    {
                        // Each user id is also a memcached key whose value is that user's
                        // last-activity Calendar.
                        Calendar lastactive = (Calendar)MSC3HttpInteface.getMemCachedService().get(uid);
                        if (isOutTime(lastactive))
                        {
                            log.debug(uid + " poll断开!");
                            MSC3HttpInteface.getMemCachedService().delete(uid);
                            // removeAll with a singleton removes every copy of the id, whereas
                            // remove(Object) would drop only the first one.
                            list.removeAll(Collections.singleton(uid));
                            // The shortened list is written back after each removal, so users
                            // already handled stay removed even if a later step throws.
                            MSC3HttpInteface.getMemCachedService().add("activeusers", list);
                            MSCNetworkHandle.clearTempFolder(uid);
                            // A blank counter counts as 0. The decremented value is floored at 0,
                            // so "3" becomes 2 and "0" stays 0.
                            String value = mipMapDataServiceImpl.showMipMapDataValueByKey("isclient");
                            if (StringUtils.isBlank(value))
                            {
                                value = "0";
                            }
                            int count = Integer.parseInt(value);
                            --count;
                            if (count < 0)
                            {
                                count = 0;
                            }
                            try
                            {
                                mipMapDataServiceImpl.updateMipMapData("isclient", "" + count);
                            }
                            catch (KeyCannotBeNullException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            else
            {
                // This branch runs when the server is not in cloud mode or memcached is not in
                // use, and then the last-activity times come from the in-memory map.
                Set<String> set = MSC3HttpInteface.sessionMap.keySet();
                if (set != null && !set.isEmpty())
                {
                    for (String uid:set)
                    {
                        Calendar lastactive = (Calendar)MSC3HttpInteface.sessionMap.get(uid);
                        if (isOutTime(lastactive))
                        {
                            log.debug(uid + " poll断开!");
                            MSC3HttpInteface.sessionMap.remove(uid);
                            MSCNetworkHandle.clearTempFolder(uid);
                            // This is the same counter update as in the memcached branch: a blank
                            // value counts as 0 and the result never goes below 0.
                            String value = mipMapDataServiceImpl.showMipMapDataValueByKey("isclient");
                            if (StringUtils.isBlank(value))
                            {
                                value = "0";
                            }
                            int count = Integer.parseInt(value);
                            --count;
                            if (count < 0)
                            {
                                count = 0;
                            }
                            try
                            {
                                mipMapDataServiceImpl.updateMipMapData("isclient", "" + count);
                            }
                            catch (KeyCannotBeNullException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The flag is reset after the catch-all, so an Exception during the scan does not block
        // later runs.
        isstart = false;
    }

    /**
     * Returns true when there is no activity time, or when the last activity is strictly more than
     * two minutes before now. For example, a last activity at 10:00:00 checked at 10:02:01 gives a
     * cutoff of 10:00:01, which is after it, so the result is true. Checked at exactly 10:02:00,
     * the result is false.
     */
    private boolean isOutTime(Calendar lastactive)
    {
        if (lastactive == null)
        {
            return true;
        }
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, -2);
        if (now.after(lastactive))
        {
            return true;
        }

        return false;
    }

}
