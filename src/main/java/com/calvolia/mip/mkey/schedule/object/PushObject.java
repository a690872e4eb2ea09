/*
 * An abstract push record holding an enterprise code, an application id, a channel loop time and a
 * list of data sources, together with the PushThread that carries out its work. Cloning goes
 * through Object.clone, which copies fields shallowly, so a clone shares the same data-source list
 * and PushThread with its source.
 */
package com.calvolia.mip.mkey.schedule.object;

import com.calvolia.mip.mkey.schedule.PushThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 推送记录对象
 */
public abstract class PushObject implements Cloneable, Serializable {

    public final static int DEFAULT_LOOPTIME = -1;

    /**
     * 企业标识
     */
    protected String enterpriseCode = "";

    /**
     * 频道级轮循时间，默认-1
     */
    protected int loopTime = DEFAULT_LOOPTIME;
    /**
     * 应用标识
     */
    protected String appid = "";

    /**
     * 数据源配置信息
     */
    protected List<DataSource> listDataSource = new ArrayList<DataSource>();

    protected PushThread pushThread;

    /**
     * 复制
     *
     * @return
     */
    @Override
    public Object clone() {
        try {
            // Succeeds because the class implements Cloneable, so the null return is reached only
            // if that exception is raised anyway.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }

    public int getLoopTime() {
        return loopTime;
    }

    public void setLoopTime(int loopTime) {
        this.loopTime = loopTime;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public List<DataSource> getDataSource() {
        return listDataSource;
    }

    public void setDataSource(List<DataSource> listDataSource) {
        // A null or empty argument is ignored and the current list is kept, which starts as an
        // empty ArrayList, so this setter can never make the list null.
        if (listDataSource != null && listDataSource.size() > 0) {
            this.listDataSource = listDataSource;
        }
    }

    public PushThread getPushThread() {
        return pushThread;
    }

}
