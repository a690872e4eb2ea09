/*
 * Manages user groups that form a tree through parentid and belong to an enterprise, wrapping the
 * inherited group, branch and group-user managers with validation and HQL queries. Creation and
 * update reject blank or duplicate sibling names. Deletion is refused for root groups, groups with
 * children, groups referenced by a branch and groups that hold users. Listing methods treat an
 * empty id or "-1" as "no group chosen" and fall back to a top-level group. Sibling order lives in
 * orderid: sortGroup renumbers a whole list, while sortUpGroup and sortDowmGroup swap one group's
 * orderid with a neighbour in the descending list from getGroupListByParentId.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipGroup;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.exception.GroupHasUserException;
import com.calvolia.mip.service.exception.MipGroupNotExistException;
import com.calvolia.mip.ui.MipUi;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipGroupServiceImpl extends BaseService{

	// 创建用户组
	public void create(MipGroup mipGroup) throws DaoException {
		if (mipGroup == null) {
			throw new IllegalArgumentException();
		}
		if (StringUtils.isEmpty(mipGroup.getGroupname())) {
			throw new IllegalArgumentException();
		}
		// The name is normalised by turning full-width spaces into ASCII spaces and trimming, so
		// names that differ only in such padding count as duplicates within the same enterprise
		// and parent; the name that gets stored is not normalised.
		if(mipGroupManager.getMipGroupByName(mipGroup.getGroupname().replace("　", " ").trim(),mipGroup.getEnterpriseid(),mipGroup.getParentid()) != null){
			throw new IllegalArgumentException(MipUi.get("miplib_MipGroupServiceImpl_1"));
		}
		
		// The length limit applies to the raw name and runs after the duplicate check, so an
		// over-long duplicate reports the duplicate message.
		if(mipGroup.getGroupname().length()>50){
			throw new IllegalArgumentException(MipUi.get("miplib_MipGroupServiceImpl_2"));
		}
		mipGroupManager.create(mipGroup);
	}

	// 删除用户组
	public void delete(String groupId) throws MipGroupNotExistException,
			DaoException,GroupHasUserException,IllegalAccessException {
		if (StringUtils.isEmpty(groupId)) {
			throw new IllegalArgumentException();
		}
		// A missing group is reported as IllegalArgumentException; the checks that follow run in
		// order, so the first rule that fails decides which message the caller sees.
		MipGroup mipGroup = mipGroupManager.getByPk(groupId);
		if (mipGroup == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipGroupServiceImpl_3"));
		}
		// 根节点不能删除
		if (StringUtils.isEmpty(mipGroup.getParentid())) {
			throw new IllegalAccessException(MipUi.get("miplib_MipGroupServiceImpl_4"));
		}
		// 有子分组的组不能删除
		 if (hasChildGroup(groupId)) {
			throw new IllegalAccessException(MipUi.get("miplib_MipGroupServiceImpl_5"));
		}
		// Any MipBranch row whose groupid is this group blocks deletion, even when the group has
		// no users or children.
		List<MipBranch> blist = mipBranchManager.find("from MipBranch where groupid =?",groupId);
		if(blist != null&&!blist.isEmpty()){
			// 有管理下属的用户组不能删除该组 
			throw new IllegalAccessException(MipUi.get("miplib_MipGroupServiceImpl_6"));
		}
		// 群组下有用户不让删除
		if (mipGroupUserManager.getCountOfUserByGroupId(groupId) > 0) {
			throw new GroupHasUserException();
		}
		mipGroupManager.delete(mipGroup);
	}

	// 判断用户组是否有子分组
	public boolean hasChildGroup(String groupid)
			throws DaoException {
		// Only direct children are queried: any child returns true, and a null or empty result
		// returns false.
		List<MipGroup> list = mipGroupManager.find("from MipGroup where parentid = ?",groupid);//查出该用户组的子分组
		if(list != null && !list.isEmpty()){
			return true;
		}
		return false;
	}

	// 查找子分组，未选组时返回分支机构的顶层组
	public List<MipGroup> getAllGroup(String groupid, String enterpriseid)
			throws DaoException {
		List<MipGroup> list = new ArrayList<MipGroup>();
		// An empty groupid or the sentinel "-1" means no group was chosen; enterpriseid is then
		// matched against branchid and only the group with the lowest orderid is kept, so the
		// result holds zero or one element.
		if (StringUtils.isEmpty(groupid) || groupid.equals("-1")) {//如果编辑用户时没选组,默认显示顶层组信息
			//查询所属分支机构的顶层组
			List<MipGroup> temp = mipGroupManager.find("from MipGroup where branchid = ? ORDER BY orderid ASC",enterpriseid);
			MipGroup group = (temp==null||temp.isEmpty())?null:temp.get(0);
			if (group != null) {
				list.add(group);
			}
		} else {
			// Otherwise the direct children come back in ascending orderid, replacing the empty
			// list with whatever the manager returns.
			list = mipGroupManager.find("from MipGroup where parentid = ? ORDER BY orderid ASC",groupid);
		}
		return list;
	}

	// 获得所有Groupid
	public List getAllGroupids() throws DaoException {
		// A scalar select, so the list holds id values rather than MipGroup entities, hence the
		// untyped List.
		return mipGroupManager.find("select id from MipGroup");
	}

	// 根据groupid得到MipGroup
	public MipGroup getMipGroupById(String id) {
		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException();
		}
		return mipGroupManager.getByPk(id);
	}

	// 模糊查询
	public List<MipGroup> getMipGroupListByName(String groupname) throws DaoException {
		if (StringUtils.isEmpty(groupname)) {
			throw new IllegalArgumentException();
		}
		return mipGroupManager.getMipGroupListByName(groupname);
	}

    // 修改
	public void updateMipGroup(MipGroup mipGroup) throws DaoException,MipGroupNotExistException,IllegalAccessException {
		// mipGroup must be non-null; its id selects the persisted row that will be changed.
		if (StringUtils.isEmpty(mipGroup.getId())) {
			throw new IllegalArgumentException();
		}
		MipGroup oldmg = mipGroupManager.getByPk(mipGroup.getId());
		// 用户组不存在
		if (oldmg == null) {
			throw new MipGroupNotExistException();
		}
		// 不能为空
		if(StringUtils.isEmpty(mipGroup.getGroupname())){
			throw new IllegalArgumentException(MipUi.get("miplib_MipGroupServiceImpl_7"));
		}
		
		// 同级不能重名
		if(mipGroupManager.isGroupnameExist(mipGroup.getId(), 
				mipGroup.getGroupname().replace("　", " ").trim(),
				mipGroup.getParentid())){
			throw new IllegalAccessException(MipUi.get("miplib_MipGroupServiceImpl_8"));
		}
		
		// 如果该组是分支机构的顶级组,则不能修改
		List<MipBranch> blist = mipBranchManager.find("from MipBranch where groupid =?",mipGroup.getId());
		// 有管理下属的用户组不能修改名字，描述
		if(blist != null&&!blist.isEmpty()){
			throw new IllegalAccessException(MipUi.get("miplib_MipGroupServiceImpl_9"));
		}
		// Only name, description and orderid are copied onto the loaded entity; parentid,
		// enterpriseid and other fields of the argument are ignored, so this method cannot move a
		// group. The name is stored as given, without the normalisation used in the uniqueness
		// check.
		oldmg.setGroupname(mipGroup.getGroupname());
		oldmg.setDescription(mipGroup.getDescription());
		oldmg.setOrderid(mipGroup.getOrderid());
		mipGroupManager.merge(oldmg);
	}

	// 根据父节点查询
	public List<MipGroup> getGroupListByParentid(String parentid)throws DaoException {
		return mipGroupManager.getGroupListByParentid(parentid);
	}
	
	//根据branchid查询顶级组
	public MipGroup getGroupListByBranchid(String branchid)throws DaoException {
		// Returns the first group whose branchid matches, or null when none does.
		List<MipGroup> list = mipGroupManager.find("from MipGroup where branchid = ?",branchid);
		if(list != null && !list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}
	}

	//根据groupid查询组颁级的信息
	public HqlPage getGroupListByParentid(String parentid,int pageid, int pagesize) {
		// An empty or "-1" parent becomes the empty string, so the page lists groups whose
		// parentid is stored as ''.
		if(StringUtils.isEmpty(parentid) || parentid.equals("-1")){
			parentid = "";
		}
		return mipGroupManager.pagedQuery("from MipGroup where parentid = ? ",
				new Object[] { parentid }, new Type[] { Hibernate.STRING },
				pageid, pagesize);
	}
	//查出用户组的所属分组id
	public String getGroupparentId(String groupid){
		// Returns an empty string, never null, when the id is blank, the group is missing or it
		// has no parent.
		if(StringUtils.isNotBlank(groupid)){
			MipGroup group = mipGroupManager.getByPk(groupid);
			if(group != null && StringUtils.isNotBlank(group.getParentid())){
				return group.getParentid();
			}
		}
		return "";
	}
	//根据groupid和BranchID查询组颁级的信息
	public HqlPage findGroupByParengid(String parentid,String enterpriseid, int pageid, int pagesize) {
		if(StringUtils.isEmpty(parentid) || parentid.equals("-1")){
			//如果为顶层组，则根据分支机构id查询出顶层组（避免很多客户根节点查询出所有数据）
			MipBranch branch = mipBranchManager.getByPk(enterpriseid);
			// enterpriseid is used as the MipBranch primary key, and that branch's groupid becomes
			// the parent, so the page shows the children of the branch's top group within the same
			// enterprise.
			parentid = branch.getGroupid();
		}
		return mipGroupManager.pagedQuery(
				"from MipGroup where parentid = ? and enterpriseid = ? ORDER BY orderid ASC",
				new Object[] { parentid ,enterpriseid}, 
				new Type[] { Hibernate.STRING ,Hibernate.STRING}, pageid, pagesize);
	}
	//根据groupid找出该组信息
	public List<MipGroup> getGroup(String groupid)throws DaoException{
		// Looks up by id but returns a list; an empty result throws instead, so a normal return
		// holds at least one element.
		List<MipGroup> list = mipGroupManager.find("from MipGroup where id = ?", groupid);
		if(list==null||list.size()==0){
			throw new IllegalArgumentException(MipUi.get("miplib_MipGroupServiceImpl_10"));
		}
		return list;
		
	}
	
	public List<MipGroup> getRootGroups() {
		return mipGroupManager.find("from MipGroup where parentid ='' or parentid =null");
	}

	public MipGroup findMipGroupByGroupname(String enterpriseid,String groupname) throws DaoException {
		// Exact name match within one enterprise; when several match, the first returned wins, and
		// null means none.
		List<MipGroup> list = mipGroupManager.find("from MipGroup where groupname =? and enterpriseid =?", new Object[]{groupname,enterpriseid});
		if(list==null||list.isEmpty()){
			return null;
		}
		return list.get(0);
	}
	
	/**
	 * @param parentGroupId 父节点id
	 * @param enterpriseid 所属企业分支机构id
	 * @return list
	 * 子节点
	 */
	public List getGroupListByParentId(String parentGroupId,String enterpriseid)throws DaoException{
		// The descending orderid order is what sortUpGroup and sortDowmGroup rely on to find
		// neighbours; an empty result is returned as null, not as an empty list.
		List<MipGroup> list =mipGroupManager.find("FROM MipGroup WHERE parentid=? and enterpriseid=? order by orderid DESC",new Object[]{parentGroupId,enterpriseid});
		if(list==null||list.size()<=0){
			return null;
		}
		return list;
	}
	
	/**
	 * @param parentGroupId 父节点ID
	 * @param enterpriseid 所属企业分支机构id
	 * @return int 返回不重复的排序orderId的个数
	 * @throws DaoException
	 */
	public int getorderIdNumByParentId(String parentGroupId,String enterpriseid)throws DaoException{
		int orderIdNum=0;
		// Counts distinct orderid values among the siblings, e.g. orderids 0, 0 and 1 give 2; the
		// count is parsed from its string form, and 0 is kept when no row or a null value comes
		// back.
		List list =mipGroupManager.find("SELECT COUNT(DISTINCT orderid)FROM MipGroup WHERE parentid=? and enterpriseid=?",new Object[]{parentGroupId,enterpriseid});
		if(list!=null&&!list.isEmpty()){
			if(list.get(0)!=null){
				orderIdNum=Integer.parseInt((list.get(0)).toString());
			}
		}
		return orderIdNum;
	}
	
	/**
	 * 根据orderId 和parentID 查询mipgroup
	 * @throws DaoException 
	 */
	public MipGroup getMipGroupByOrderId(int orderId,String parentGroupId,String enterpriseid) throws DaoException{
		List<MipGroup> list =mipGroupManager.find("FROM MipGroup WHERE parentid=? and enterpriseid=? and orderid=?",new Object[]{parentGroupId,enterpriseid,orderId});
		// When nothing matches, a new empty MipGroup is returned instead of null, so callers must
		// inspect its fields rather than test for null.
		MipGroup mipGroup=new MipGroup();
		if(list!=null&&list.size()>0){
			mipGroup=list.get(0);
		}
		return mipGroup;
	}
	
	public void mergeMipGroup(MipGroup mipGroup) throws DaoException{
		// A null group is ignored without error.
		if(mipGroup!=null){
			mipGroupManager.merge(mipGroup);
		}
	}
	
	/**
	 * 按列表顺序重新设置排序号
	 * @param list
	 * @throws DaoException
	 */
	public void sortGroup(List<MipGroup> list) throws DaoException{
		// Positions become orderids: a list of three groups is numbered 0, 1, 2 in list order, and
		// each group is merged on its own.
		for (int i = 0; i < list.size(); i++) {
			MipGroup mipGroup=list.get(i);
			mipGroup.setOrderid(i);
			mergeMipGroup(mipGroup);	
		}
	}

	// 与列表中后一个同级组交换排序号
	public void sortUpGroup(MipGroup mipGroup,String parentGroupId,String enterpriseid)throws DaoException{
		// orderId is read from the passed-in object, whereas the match below uses the orderid
		// reloaded from the database by id; the neighbour receives the former value.
		int orderId = mipGroup.getOrderid();
		List<MipGroup> list=getGroupListByParentId(mipGroup.getParentid(), mipGroup.getEnterpriseid());
		MipGroup mipGroup1=this.getMipGroupById(mipGroup.getId());
		if(list!=null&&list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				MipGroup m=list.get(i);
				if(mipGroup1.getOrderid()==m.getOrderid()){
					// In the descending list the next element has the lower orderid. Example:
					// siblings 3, 2, 1; the group with 2 sits at index 1, takes index 2's value 1,
					// and that neighbour gets 2.
					MipGroup mg=list.get(i+1);
					int afterOrderId = mg.getOrderid();
					mipGroup1.setOrderid(afterOrderId);
					mg.setOrderid(orderId);
					mergeMipGroup(mipGroup1);
					mergeMipGroup(mg);
					break;
				}
			}
		}
	}
	
	// 与列表中前一个同级组交换排序号
	public void sortDowmGroup(MipGroup mipGroup,String parentGroupId,String enterpriseid)throws DaoException{
		int orderId = mipGroup.getOrderid();
		List<MipGroup> list=getGroupListByParentId(mipGroup.getParentid(), mipGroup.getEnterpriseid());
		MipGroup mipGroup1=this.getMipGroupById(mipGroup.getId());
		if(list!=null&&list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				MipGroup m=list.get(i);
				if(mipGroup1.getOrderid()==m.getOrderid()){
					// The previous element has the higher orderid: with siblings 3, 2, 1 and the
					// group at 2, it takes 3 and the element at index 0 gets 2.
					MipGroup mg=list.get(i-1);
					int afterOrderId = mg.getOrderid();
					mipGroup1.setOrderid(afterOrderId);
					mg.setOrderid(orderId);
					mergeMipGroup(mipGroup1);
					mergeMipGroup(mg);
					break;
				}
			}
		}
	}
	
}
