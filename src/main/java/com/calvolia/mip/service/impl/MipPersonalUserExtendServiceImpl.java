/*
 * Keeps one extension record per user and clears the numbered extension columns on that user's
 * contacts. createUserExtend works as an upsert: it creates a record when the user has none, and
 * otherwise updates the existing one.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipPersonalUser;
import com.calvolia.mip.dataaccess.vo.MipPersonalUserExtend;
import com.calvolia.mip.service.BaseService;

import java.util.List;

public class MipPersonalUserExtendServiceImpl extends BaseService{
	
	public void createUserExtend(MipPersonalUserExtend mpue) throws DaoException {
		// The lookup is keyed by the record's user id.
		MipPersonalUserExtend test = getUserExtendByEnterpriseid(mpue.getUserid());
		if(test==null){
			mipPersonalUserExtendManager.create(mpue);
		}else{
			// Only userextend is copied onto the stored record, so other fields of mpue are not
			// saved on this path.
			test.setUserextend(mpue.getUserextend());
			mipPersonalUserExtendManager.merge(test);
		}
	}
	
	/**
	 * 根据c标示字段清空用户的扩展编号
	 */
	public void clearPersonalExtend(String userid,int column) throws DaoException {
		// Each contact is loaded and updated one by one.
		List<MipPersonalUser> list = mipPersonalUserManager.findUserListByUserid(userid);
		// Columns 1 to 5 pick c1 to c5, and any other value changes nothing. For example, column 3
		// sets c3 to "" on every contact of userid.
		switch (column) {
		case 1:
			if(list!=null&&!list.isEmpty()){
				for(MipPersonalUser pu : list){
					pu.setC1("");
					mipPersonalUserManager.update(pu);
				}
			}
			break;
		case 2:
			if(list!=null&&!list.isEmpty()){
				for(MipPersonalUser pu : list){
					pu.setC2("");
					mipPersonalUserManager.update(pu);
				}
			}
			break;
		case 3:
			if(list!=null&&!list.isEmpty()){
				for(MipPersonalUser pu : list){
					pu.setC3("");
					mipPersonalUserManager.update(pu);
				}
			}
			break;
		case 4:
			if(list!=null&&!list.isEmpty()){
				for(MipPersonalUser pu : list){
					pu.setC4("");
					mipPersonalUserManager.update(pu);
				}
			}
			break;
		case 5:
			if(list!=null&&!list.isEmpty()){
				for(MipPersonalUser pu : list){
					pu.setC5("");
					mipPersonalUserManager.update(pu);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 根据用户ID查询用户扩展信息
	 */
	public MipPersonalUserExtend getUserExtendByEnterpriseid(String userid) throws DaoException {
		return mipPersonalUserExtendManager.getUserExtendByEnterpriseid(userid);
	}
}
