/*
 * Two-button callback used by LKCustomDialog's cancel and confirm actions.
 */
package com.lk.oversea.listener;

public interface LkOnclickListener {
	
	public void onCancel();
	public void onConfirm();

}
