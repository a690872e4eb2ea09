package com.calvolia.mip.plugin.wap.object;

/**
 * @description<br/>
 *  MSC ROOT 类型<br/>
 *  xml 可以移除<br/>
 */
public enum MscType
{
    /**表单元素 继承自 form */
    Form,
    /**服务器信息 继承自 invalidMth*/
    ServerMsg,
    /**树结构 直接由 Root 继承 xml 父类 */
    Table,
    /**imageView 类型 直接由 Root 继承 xml 父类 */
    ImageView,
    /** TreeNode 类型 由 Table 继承 父类树结构 xml */
    TreeNode
}
