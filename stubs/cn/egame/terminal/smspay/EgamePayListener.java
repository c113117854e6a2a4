/*
 * Stand-in for China Telecom's SMS pay SDK listener, which can't be had here.
 */
package cn.egame.terminal.smspay;

public interface EgamePayListener {
	void paySuccess(String alias);

	void payFailed(String alias, int errorInt);

	void payCancel(String alias);
}
