/*
 * Stand-in for org.apache.commons.lang.CharUtil, a class of the maker's own build of commons-lang (no
 * commons-lang release has it): the MDP activation, which reads the certificate response that Sign.ActiveMDP
 * has just written to <installdir>/<SIGN_FOLDER>/mdp.rsp and answers the text shown to the administrator.
 * That build is not available. It answers as an installation that holds no licence: activation is refused.
 */
package org.apache.commons.lang;

public class CharUtil {

	/** the result text of the activation: always the refusal, nothing is activated */
	public static String start() {
		return "激活失败：该服务器未获授权";
	}
}
