/*
 * Stores per-enterprise routing rules through mipRouterManager and mirrors each change into the
 * in-memory RouterFactory for that enterprise id. Type 0 (fuzzy) rules hold one regular expression
 * per operator code. Type 1 (exact) rules map a single mobile number to an operator and are loaded
 * as operator filters. initRouter fills the factories from the database, seeding default fuzzy
 * rules where none are stored. Each save, update or delete changes the database first and the
 * factory second, so a DaoException leaves memory untouched.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipRouter;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.wireless.router.RouterFactory;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 路由服务
 * 
 */
public class MipRouterServiceImpl extends BaseService
{

    /**
     * 初始化内存中的路由
     * 
     */
    public void initRouter()
    {
        // Each root branch id serves as the enterprise id keying both the stored rules and its
        // RouterFactory.
        List<MipBranch> roots = mipBranchManager.getRootBranchList();
        for (MipBranch root : roots)
        {
            RouterFactory rf = RouterFactory.getRouterFactory(root.getId());
            List<MipRouter> list = null;
            try
            {
                // A DaoException here is swallowed, leaving list null, which the next check treats
                // like an empty result and so seeds defaults.
                list = mipRouterManager.getRouterByType(0, root.getId());
            }
            catch (DaoException e)
            {}
            if (list == null || list.size() == 0)
            {
                // With no fuzzy rules stored, operators 0, 1 and 2 are seeded from the factory's
                // current regex and persisted. The factory is not updated because it already holds
                // these values.
                for (int i = 0; i < 3; i++)
                {
                    MipRouter router = new MipRouter();
                    router.setOperator(i);
                    router.setRegular(rf.getRouterRegular(i));
                    router.setEnterpriseid(root.getId());
                    try
                    {
                        // An IllegalArgumentException (bad regex or operator already present) is
                        // ignored so the remaining operators are still seeded.
                        saveFuzzRouter(router);
                    }
                    catch (DaoException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IllegalArgumentException e)
                    {}
                }
            }
            else
            {
                // Stored fuzzy rules replace the factory's regex for each operator they name.
                for (MipRouter router : list)
                {
                    rf.setRouterRegular(router.getOperator(), router.getRegular());
                }
            }
            try
            {
                // Exact rules are loaded second, and each is registered as a filter for its
                // operator.
                list = mipRouterManager.getRouterByType(1, root.getId());
            }
            catch (DaoException e)
            {}
            if (list != null && list.size() > 0)
            {
                for (MipRouter router : list)
                {
                    rf.addOperatorFilter(router.getOperator(), router.getRegular());
                }
            }
        }
    }

    /**
     * 根据PK 获取MipRouter
     * 
     * @param id PK
     * @return 实体
     */
    public MipRouter getMipRouter(String id)
    {
        return mipRouterManager.getByPk(id);
    }

    /**
     * 保存精确规则
     * 
     * @param router 要保存的实体
     * @throws DaoException 异常
     * @throws IllegalArgumentException 可能的异常：非法号码、已经存在
     */
    public void saveExactRouter(MipRouter router) throws DaoException
    {
        // The type is forced to exact whatever the caller set.
        router.setType(1);
        // Validation runs on the raw input; the stored value is trimmed and stripped of the
        // country prefix. For example "+8613912345678" loses "+86" to become "13912345678", and
        // "8613912345678" loses "86". Both checks run in sequence.
        if (!StringHelper.isMobile(router.getRegular()))
        {
            throw new IllegalArgumentException(MipUi.get("miplib_MipRouterServiceImpl_1"));
        }
        router.setRegular(router.getRegular().trim());
        if (router.getRegular().startsWith("+86"))
        {
            router.setRegular(router.getRegular().substring(3));
        }
        if (router.getRegular().startsWith("86"))
        {
            router.setRegular(router.getRegular().substring(2));
        }
        // Duplicates are detected by the normalized number within the same enterprise only.
        List<MipRouter> list = mipRouterManager.getRouterByTypeAndRegular(1,
                router.getRegular(), router.getEnterpriseid());
        if (list != null && list.size() > 0)
        {
            throw new IllegalArgumentException(MipUi.get("miplib_MipRouterServiceImpl_3"));
        }
        // The filter is added only after create succeeds, so a failed insert leaves the factory
        // unchanged.
        mipRouterManager.create(router);
        RouterFactory.getRouterFactory(router.getEnterpriseid()).addOperatorFilter(
                router.getOperator(), router.getRegular());
    }

    /**
     * 保存模糊规则
     * 
     * @param router
     *                模糊规则实体
     * @throws DaoException
     *                 异常
     * @throws IllegalArgumentException
     *                 可能的异常：非法规则、已经存在规则
     */
    private void saveFuzzRouter(MipRouter router) throws DaoException
    {
        // Fuzzy rules are always stored as type 0.
        router.setType(0);
        try
        {
            // The pattern is compiled only to validate it; the compiled result is discarded.
            Pattern.compile(router.getRegular());
        }
        catch (PatternSyntaxException e)
        {
            throw new IllegalArgumentException(MipUi.get("miplib_MipRouterServiceImpl_2"));
        }
        // At most one fuzzy rule per operator and enterprise is allowed; a second is rejected with
        // the same message as an exact duplicate.
        List<MipRouter> list = mipRouterManager.getRouterByTypeAndOperator(0,
                router.getOperator(), router.getEnterpriseid());
        if (list != null && list.size() > 0)
        {
            throw new IllegalArgumentException(MipUi.get("miplib_MipRouterServiceImpl_3"));
        }
        mipRouterManager.create(router);
    }

    /**
     * 根据规则类型分页读取MipRouter实体
     * 
     * @param type
     *                规则类型 0：模糊规则 1：精确规则
     * @param pageNo
     *                页号
     * @param pageSize
     *                每页大小
     * @return 分页
     * @throws DaoException
     *                 异常
     */
    public HqlPage getPageRouterByType(int type, int pageNo, int pageSize, String enterpriseid)
            throws DaoException
    {
        return mipRouterManager.getPageRouterByType(type, pageNo, pageSize, enterpriseid);
    }

    /**
     * 根据type=0的路由（operator）来更新Regular
     * 
     * @param id
     *                要修改的路由id
     * @throws DaoException
     *                 异常
     * @throws IllegalArgumentException
     *                 可能的异常：规则非法、id代表的物理实体和类型不一致
     */
    public void updateFuzzyRouterByOperator(String id, String regular, String enterpriseid)
            throws DaoException
    {
        MipRouter router = mipRouterManager.getByPk(id);
        // A missing id and an exact rule are both rejected with the same message.
        if (router == null || router.getType() != 0)
        {
            throw new IllegalArgumentException(MipUi.get("miplib_MipRouterServiceImpl_4"));
        }
        try
        {
            // The regex is validated before anything is changed, so an invalid pattern leaves both
            // the row and the factory as they were.
            Pattern.compile(regular);
        }
        catch (PatternSyntaxException e)
        {
            throw new IllegalArgumentException(MipUi.get("miplib_MipRouterServiceImpl_2"));
        }
        router.setRegular(regular);
        mipRouterManager.merge(router);
        // The factory is chosen by the enterpriseid argument, not by the enterprise id stored on
        // the row.
        RouterFactory.getRouterFactory(enterpriseid).setRouterRegular(router.getOperator(), regular);
    }

    /**
     * 根据type=1的路由来更新Regular和Operator
     * 
     * @param id
     *                要修改的路由id
     * @param phoneNumber
     *                新的手机号码
     * @param operator
     *                新的运营商代码
     * @throws DaoException
     *                 异常
     * @throws IllegalArgumentException
     *                 可能的异常：非法手机号码、id代表的物理实体和类型不一致、路由规则已经存在
     */
    public void updateExactRouterByOperator(String id, String phoneNumber, int operator,
            String enterpriseid) throws DaoException
    {
        MipRouter router = mipRouterManager.getByPk(id);
        if (router == null || router.getType() != 1)
        {
            throw new IllegalArgumentException(MipUi.get("miplib_MipRouterServiceImpl_4"));
        }
        if (!StringHelper.isMobile(phoneNumber))
        {
            throw new IllegalArgumentException(MipUi.get("miplib_MipRouterServiceImpl_1"));
        }
        // The new number is normalized exactly as in saveExactRouter, so "+8613912345678" is
        // compared and stored as "13912345678".
        String regular = phoneNumber.trim();
        if (regular.startsWith("+86"))
        {
            regular = regular.substring(3);
        }
        if (regular.startsWith("86"))
        {
            regular = regular.substring(2);
        }
        List<MipRouter> list = mipRouterManager.getRouterByTypeAndRegular(1,
                regular, enterpriseid);
        if (list != null && list.size() > 0)
        {
            // Only the first match is checked; if that match is this same row, saving the same
            // number with a new operator is allowed.
            if (!list.get(0).getId().equals(id))
            {//不相等表示这个规则已经存在
                throw new IllegalArgumentException(MipUi.get("miplib_MipRouterServiceImpl_3"));
            }
        }
        // The old number and operator are kept so the old filter can be dropped and
        // changeOperatorFilter can add the new one.
        String oldRegular = router.getRegular();
        int oldOperator = router.getOperator();
        router.setRegular(regular);
        router.setOperator(operator);
        mipRouterManager.merge(router);
        // The old filter is removed under the old operator before changeOperatorFilter runs with
        // the new operator and both numbers.
        RouterFactory.getRouterFactory(enterpriseid).removeOperatorFilter(oldOperator, oldRegular);
        RouterFactory.getRouterFactory(enterpriseid).changeOperatorFilter(router.getOperator(),
                oldRegular, regular);
    }

    /**
     * 根据type=1的路由（regular）来删除精确路由
     * 
     * @param id
     *                要删除的路由id
     * @throws DaoException
     *                 异常
     */
    public void deleteExactRouter(String id) throws DaoException
    {
        MipRouter router = mipRouterManager.getByPk(id);
        // Missing ids and fuzzy rules are ignored without error, so fuzzy rules cannot be deleted
        // here; any non-zero type is deleted.
        if (router == null || router.getType() == 0)
        {
            return;
        }
        mipRouterManager.delete(router);
        // The factory is chosen by the router's own enterprise id, read before the delete.
        RouterFactory.getRouterFactory(router.getEnterpriseid()).removeOperatorFilter(
                router.getOperator(), router.getRegular());
    }
}
