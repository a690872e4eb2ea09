package com.calvolia.mip.config.wireless;

/**
 * 定位(LBS)能力的配置。CommunicationAbilityServiceImpl把它用XStream存为mip_config.lbsconfig的XML，
 * 用BeanUtils.cloneBean缓存一份；LBS服务本身尚未实现(startLBSService抛出UnsupportedOperationException)，
 * 代码不读取它的任何配置项，所以这里没有属性。
 */
public class LBSConfig {
}
