package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * Title: MIP角色权限表.
 */

@Entity 
@Table(name="mip_role_permission")
public class MipRolePermission implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible class changes.
	 */
	private static final long serialVersionUID = 2434186814250809863L;

	/**
	 * the private variable of mip_role_permission.id.
	 */
    private String id = "";

	/**
	 * the private variable of mip_role_permission.privacy.
	 */
    private int privacy;
    
	/**
	 * the private variable of mip_role_permission.roleid.
	 */
    private String roleid = "";
    
    /**
     * 功能id
     */
    private String categoryid="";
    
	/**
	 * The mapping annotations sit on getters, so Hibernate uses property access. categoryid maps
	 * to a column of the same name by default.
	 */
	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	/**
	 * @hibernate.id generator-class="system-uuid"
	 * @hibernate.column name="id"
	 * @return Returns the id.
	 */
    @Id
    @GeneratedValue(generator="system-uuid")
    @GenericGenerator(name="system-uuid",strategy = "uuid") 
    public String getId() {
        // The "uuid" generator assigns the key when the entity is saved.
        return id;
    }
    
    /**
     * @param id The id to set.
     */
    
    public void setId(String id) {
        this.id = id;
    }

	/**
	 * @hibernate.column name="privacy"
	 * @return Returns the privacy.
	 */
    public int getPrivacy() {
        // A primitive int defaults to 0 when unset, and a NULL privacy column cannot be loaded
        // into it.
        return privacy;
    }
    
    /**
     * @param privacy The privacy to set.
     */
    
    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

	/**
	 * @hibernate.column name="roleid"
	 * @return Returns the roleid.
	 */
    public String getRoleid() {
        return roleid;
    }
    
    /**
     * @param roleid The roleid to set.
     */
    
    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }
    
}
