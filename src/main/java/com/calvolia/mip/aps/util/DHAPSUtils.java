/*
 * Static helpers for push delivery and user presence. pushMap tracks how many times each message
 * id has been pushed. sendAltPush counts the attempts, timeout drops the user's socket session and
 * temp folder once the retries are used up, and receivePushResp clears an entry when the client
 * acknowledges. It also checks whether a user is online and adds up the active-user counters
 * "isclient" and "iswap".
 */
package com.calvolia.mip.aps.util;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.service.impl.MipMapDataServiceImpl;
import com.calvolia.mip.socket.MSCNetworkHandle;
import com.calvolia.mip.socket.MipMainSocketServerLoader;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.sf.cindy.Session;

import org.apache.commons.lang.StringUtils;

public class DHAPSUtils
{

    /**
     * Keyed by message id. An entry lives from the first send until the client acknowledges it or
     * it times out.
     */
    public static ConcurrentMap<String, ALTPushObj> pushMap = new ConcurrentHashMap<String, ALTPushObj>();
    // 重连次数
    private static int retryCount = 3;

    /**
     * A null or empty msgId is ignored. Tracing with retryCount 3: the first call stores count 1,
     * the next two raise it to 2 and then 3, and the fourth call sees 3 >= 3 and calls timeout
     * instead of counting.
     */
    public static void sendAltPush(String uid, String msgId)
    {
        if (StringUtils.isNotEmpty(msgId))
        {
            if (pushMap.containsKey(msgId))
            {
                ALTPushObj pushFlag = pushMap.get(msgId);
                if (pushFlag.getPushCount() >= retryCount)
                {
                    timeout(msgId);
                }
                else
                {
                    pushFlag.setPushCount(pushFlag.getPushCount() + 1);
                    pushMap.put(msgId, pushFlag);
                }
            }
            else
            {
                pushMap.put(msgId, new ALTPushObj(uid, 1));
            }
        }
    }
    
    /**
     * Also used by timeout to drop the entry. Removing an unknown id has no effect.
     */
    public static void receivePushResp(String msgId)
    {
        pushMap.remove(msgId);
    }
    
    /**
     * Does nothing if the entry has already been acknowledged or removed. Otherwise it removes the
     * owner's session from the socket loader's session map, which does not close the session
     * itself.
     */
    public static void timeout(String msgId)
    {
        if (pushMap.containsKey(msgId))
        {
            ALTPushObj pushFlag = pushMap.get(msgId);
            String uid = pushFlag.getUid();
            MipMainSocketServerLoader serviceLoader = (MipMainSocketServerLoader) ServerConfig.beanFacotry
                .getBean("mipMainSocketServerLoader");
            serviceLoader.getSessions().remove(uid);
            MSCNetworkHandle.clearTempFolder(uid);
            receivePushResp(msgId);
        }
    }

    /**
     * A live socket session counts as online first; without one, the answer falls back to
     * MSCNetworkHandle.isUserOnLine.
     */
    public static boolean isClientOnLine(String userid)
    {
        MipMainSocketServerLoader serviceLoader = (MipMainSocketServerLoader) ServerConfig.beanFacotry
            .getBean("mipMainSocketServerLoader");
        Session s = serviceLoader.getSession(userid);
        if (s != null)
        {
            return true;
        }
        return MSCNetworkHandle.isUserOnLine(userid);
    }

    /**
     * Adds the client counter and the wap counter, with each blank value counted as 0. For
     * example, "5" and "" give 5. If reading either value throws DaoException, the result is 0.
     */
    public static long getActiveUsers()
    {
        MipMapDataServiceImpl mipMapDataServiceImpl = (MipMapDataServiceImpl) ServerConfig.beanFacotry
            .getBean("mipMapDataServiceImpl");

        try
        {
            String value_client = mipMapDataServiceImpl.showMipMapDataValueByKey("isclient");
            String value_wap = mipMapDataServiceImpl.showMipMapDataValueByKey("iswap");
            if (StringUtils.isBlank(value_client))
            {
                value_client = "0";
            }
            if (StringUtils.isBlank(value_wap))
            {
                value_wap = "0";
            }
            int count = Integer.parseInt(value_client) + Integer.parseInt(value_wap);
            return count;
        }
        catch (DaoException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

}
