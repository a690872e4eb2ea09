/*
 * A Thread subclass that holds shared helpers for scheduled push work and has no run body of its
 * own. Scheduling decisions start in checkWebLoopExpression, which splits a cron-like expression
 * at "|" into space-separated date fields and an optional weekday section. It then passes each
 * field, with the current Calendar, to checkDatePart, and any single mismatch rejects the moment.
 * The static scheduler and the isEMA flag are class-wide, while the loop index, thread index and
 * start time belong to each instance. Passwords arrive as Base64 AES ciphertext and are decrypted
 * with either a fixed key or a key taken from the enterprise id, and the push configuration
 * service is resolved by reflection at run time.
 */
package com.calvolia.mip.mkey.schedule;

import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.util.SpiderUtil;
import com.calvolia.mip.socket.crypto.AESCrypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.springframework.beans.BeansException;

/**
 * 数据源监控任务
 */
public class DataSourceMonitorTask extends Thread {

    /**
     * Three worker threads are shared by all tasks and everything they schedule.
     */
    protected static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3); //通过Executors创建有多个线程的线程池
    /**
     * These per-instance values mirror the startTime, loopIndex and threadIndex parameters of
     * PushThread.startTask, and -1 and null are their initial values.
     */
    protected int loopIndex = -1; //调用的循环序号
    protected int threadIndex = -1; //调用的线程序号
    protected Calendar startTime = null;

    /**
     * Computed once at class load by the static block and seen by every instance; it stays false
     * when no category matches.
     */
    protected static boolean isEMA = false;
    protected String currentMdpConfigPath = "";

    static {
        // Scans the configured plugin categories and sets isEMA on the first id equal to "mipmas",
        // ignoring case; an empty list leaves it false.
        ArrayList<MipCategory> cats = ServerConfig.MipPluginCategoryList;
        for (int i = 0; i < cats.size(); i++) {
            MipCategory cat = cats.get(i);
            if (cat.getId().equalsIgnoreCase("mipmas")) {
                isEMA = true;
                break;
            }
        }
    }

    /**
     * 解密字符串
     *
     * @param password
     * @return
     */
    public String DescriptPassword(String password) {
        // Decodes the Base64 input, decrypts it with a fixed key literal, reads the bytes as UTF-8
        // and trims the text.
        try {
            password = new String(AESCrypto.decrypt("PLACEHOLDER_KEY_".getBytes(), Base64Helper
                    .base64Decode(password)), "utf-8").trim();
            password = password.trim();
            return password;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 解密字符串
     *
     * @param password
     * @param enterpriseid
     * @return
     */
    public String DescriptPassword(String password, String enterpriseid) {
        // A null or empty enterprise id gives no key, so the input is returned exactly as given.
        if (StringUtils.isEmpty(enterpriseid)) return password;
        // The id's bytes become the AES key, and ids longer than 16 characters keep only their
        // first 16, so a 20-character id keeps characters 0 to 15.
        if (enterpriseid.length() > 16) {
            enterpriseid = enterpriseid.substring(0, 16);
        }
        try {
            password = new String(AESCrypto.decrypt(enterpriseid.getBytes(), Base64Helper
                    .base64Decode(password)), "utf-8").trim();
            password = password.trim();
            return password;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return password;
    }

    public void pushSend() {

    }

    /**
     * 通过反射调用PushConfigServiceImpl获取用户的推送配置，失败时返回null
     *
     * @param userid
     * @return
     */
    public Document getMdpPushConfigByUserId(String userid) {
        // Loads the service class by name, looks up its declared getMdpPushConfigByUserId(String)
        // method, invokes it with the class object as target and casts the result to a dom4j
        // Document.
        Document doc = null;
        try {
            Class<?> clazz = Class.forName("com.calvolia.mip.plugin.pushconfig.service.impl.PushConfigServiceImpl");
            Method method = clazz.getDeclaredMethod("getMdpPushConfigByUserId", String.class);
            doc = (Document) method.invoke(clazz, userid);
        } catch (BeansException e) {
            doc = null;
        } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            doc = null;
        }
        return doc;
    }

    /**
     * 根据日期检查是否需要在某个时间运行某些帐号的更新<br>
     * 0 0/20 * * ? *|* 代表从零秒开始，每隔20分钟更新一次，且不受周限制<br>
     * 0 0 0/5 * * ?|2-5 代表周二到周五，每隔5个小时更新一次<br>
     * 0 0 0/8 * * ?|1 代表每周一，每隔8个小时更新一次<br>
     * 0 0 12,16,18 * * ?|2 代表每周二，12点,16点,18点执行一次.<Br>
     * <Br>
     * 注意：周期限需使用英文输入法输入的-号，相关的符号请使用英文输入法输入<br>
     *
     * @param loopExp 表达式
     * @param cal     当前时间，为空时直接返回true
     * @return
     */
    public boolean checkWebLoopExpression(String loopExp, Calendar cal) {
        // A null time places no restriction, so any expression matches; with a time given, an
        // empty expression never matches.
        if (cal == null) return true;
        if (StringUtils.isEmpty(loopExp)) return false;
        // "?" is treated like "*", so an unconstrained day field reads as a wildcard.
        loopExp = loopExp.replace("?", "*");
        String[] sections = loopExp.split("\\|");
        if (sections[0] != null) {
            // The first section needs at least six fields, of which index 0 (seconds) is never
            // checked. Year, month, day, hour and minute are then tested in that order. For "0
            // 0/20 * * ? *|*" at 10:40, the minute field "0/20" gives 40 % 20 == 0, every other
            // field is "*", and the weekday section "*" returns true.
            String[] dateFields = sections[0].split(" ");
            if (!checkDatePart(dateFields[5], "year", cal)) return false;
            if (!checkDatePart(dateFields[4], "month", cal)) return false;
            if (!checkDatePart(dateFields[3], "day", cal)) return false;
            if (!checkDatePart(dateFields[2], "hour", cal)) return false;
            if (!checkDatePart(dateFields[1], "minute", cal)) return false;
        }
        // Without a "|" section the weekday is unrestricted, and "2-5" limits matches to Tuesday
        // through Friday.
        if (sections.length > 1 && sections[1] != null) {
            if (sections[1].equals("*")) return true;
            if (!checkDatePart(sections[1], "week", cal)) return false;
        }
        return true;
    }

    /**
     * 接口 根据具体某个参数检查具体的日期是否需要轮循
     *
     * @param expression 表达
     * @param datePart   year-month-day-hour-minute-second-week
     * @param cal        当前时间
     * @return
     */
    public boolean checkDatePart(String expression, String datePart, Calendar cal) {
        // Picks the Calendar value for the named part, and an unknown part name leaves current at
        // 0.
        if (expression.equals("*")) return true;
        int current = 0;
        if (datePart.equals("year")) {
            current = cal.get(Calendar.YEAR);
        } else if (datePart.equals("month")) {
            current = cal.get(Calendar.MONTH) + 1;
        } else if (datePart.equals("day")) {
            current = cal.get(Calendar.DAY_OF_MONTH);
        } else if (datePart.equals("hour")) {
            current = cal.get(Calendar.HOUR_OF_DAY);
        } else if (datePart.equals("minute")) {
            current = cal.get(Calendar.MINUTE);
        } else if (datePart.equals("second")) {
            current = cal.get(Calendar.SECOND);
        } else if (datePart.equals("week")) {
            // Calendar counts Sunday as 1, so subtracting one gives Monday 1 to Saturday 6 and
            // Sunday 0, which becomes 7 to fit the 1-7 weekday numbers used in expressions.
            current = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (current == 0) current = 7; //当为星期天是0，显示为7
        }
        // Takes the two digit groups around the dash and compares inclusively; "5-2" is swapped to
        // 2..5, so 4 matches and 6 does not.
        if (expression.indexOf("-") > -1) { //开始时间与结束时间
            int start = Integer.parseInt(SpiderUtil.getContentByRegex(expression, "([\\d]+)\\-([\\d]+)", 1));
            int end = Integer.parseInt(SpiderUtil.getContentByRegex(expression, "([\\d]+)\\-([\\d]+)", 2));
            if (start > end) {
                int tmp = start;
                start = end;
                end = tmp;
            }
            if (current < start || current > end) return false;
        } else if (expression.indexOf(",") > -1) { //其它零散日期
            // Commas are added on both ends so that only a whole value can match: for "12,16,18"
            // and current 16, ",12,16,18," contains ",16,", but for current 1 there is no ",1,".
            if (new StringBuilder(",").append(expression).append(",").toString().indexOf(new StringBuilder(",").append(current).append(",").toString()) > -1) ;
            else return false;
        } else if (expression.indexOf("0/") > -1) { //每隔固定间隔
            // Keeps the text after the slash as the step, so "0/5" gives 5, under which 10 matches
            // and 12 does not; a non-numeric step rejects.
            expression = expression.substring(expression.indexOf("/") + 1);
            if (StringUtils.isNumeric(expression)) {
                int tmp = Integer.parseInt(expression);
                if (current % tmp == 0) ;
                else return false;
            } else return false;
        } else {
            // A single value must equal the current value as text, so "08" does not match 8.
            if (new StringBuilder(String.valueOf(current)).toString().equals(expression)) ;
            else {
                return false;
            }
        }
        return true;
    }
}
