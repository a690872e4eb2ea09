package com.calvolia.mip.mkey.schedule;

import com.calvolia.mip.mkey.schedule.object.DataSourceMonitorAccount;
import com.calvolia.mip.mkey.schedule.object.PushObject;

import java.util.Calendar;
import java.util.List;

import org.dom4j.Document;

/**
 * 数据源操作具体实现类
 */
public interface PushThread {

    /**
     * 获取推送对象
     *
     * @param node
     * @param indent
     * @return
     */
    List<PushObject> getPushObjectList(Document node, String indent);

    /**
     * 开始推送任务
     *
     * @param listAccount
     * @param pushObject
     * @param startTime
     * @param loopIndex
     * @param threadIndex
     * @return
     */
    boolean startTask(List<DataSourceMonitorAccount> listAccount, PushObject pushObject, Calendar startTime, int loopIndex, int threadIndex);

    /**
     * 测试【关键字推送任务】
     *
     * @param accountInfo
     * @param record
     * @return >0表示成功，具体数为测试成功的记录条数
     */
    int testTask(DataSourceMonitorAccount accountInfo, PushObject record);

}
