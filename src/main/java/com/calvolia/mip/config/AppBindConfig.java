package com.calvolia.mip.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Read and written as the <bindConfig> element. Every flag is a primitive boolean and is false
 * unless set.
 */
@XStreamAlias("bindConfig")
public class AppBindConfig {
	private boolean enableBind; // 是否启用绑定
	/**
	 * Nothing here keeps the flags consistent; force mode and free mode can both be true.
	 */
	private boolean enableForceMode; // 是否启用强制认证
	private boolean enableFreeMode; // 是否启用自由认证
	private boolean enableAutoBind; // 是否启用自动绑定
	private boolean bindMobileDevice; // 是否绑定手机设备
	private boolean bindMobileCard; // 是否绑定手机卡

	/**
	 * @return 返回 enableBind。
	 */
	public boolean isEnableBind() {
		return enableBind;
	}

	/**
	 * @param enableBind
	 *            要设置的 enableBind。
	 */
	public void setEnableBind(boolean enableBind) {
		this.enableBind = enableBind;
	}

	/**
	 * @return 返回 enableForceMode。
	 */
	public boolean isEnableForceMode() {
		return enableForceMode;
	}

	/**
	 * @param enableForceMode
	 *            要设置的 enableForceMode。
	 */
	public void setEnableForceMode(boolean enableForceMode) {
		this.enableForceMode = enableForceMode;
	}

	/**
	 * @return 返回 enableFreeMode。
	 */
	public boolean isEnableFreeMode() {
		return enableFreeMode;
	}

	/**
	 * @param enableFreeMode
	 *            要设置的 enableFreeMode。
	 */
	public void setEnableFreeMode(boolean enableFreeMode) {
		this.enableFreeMode = enableFreeMode;
	}

	/**
	 * @return 返回 enableAutoBind。
	 */
	public boolean isEnableAutoBind() {
		return enableAutoBind;
	}

	/**
	 * @param enableAutoBind
	 *            要设置的 enableAutoBind。
	 */
	public void setEnableAutoBind(boolean enableAutoBind) {
		this.enableAutoBind = enableAutoBind;
	}

	/**
	 * @return 返回 bindMobileDevice。
	 */
	public boolean isBindMobileDevice() {
		return bindMobileDevice;
	}

	/**
	 * @param bindMobileDevice
	 *            要设置的 bindMobileDevice。
	 */
	public void setBindMobileDevice(boolean bindMobileDevice) {
		this.bindMobileDevice = bindMobileDevice;
	}

	/**
	 * @return 返回 bindMobileCard。
	 */
	public boolean isBindMobileCard() {
		return bindMobileCard;
	}

	/**
	 * @param bindMobileCard
	 *            要设置的 bindMobileCard。
	 */
	public void setBindMobileCard(boolean bindMobileCard) {
		this.bindMobileCard = bindMobileCard;
	}
}
