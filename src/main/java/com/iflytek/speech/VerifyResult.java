/*
 * Mutable fields filled from the service's JSON; toString appends 通过 when accepted and 未通过
 * otherwise, e.g. "verify u1 score=80 通过".
 */
package com.iflytek.speech;

/**
 * 一次声纹辨认、确认或训练的结果。
 */
public class VerifyResult {
	/** identify、verify 或 train */
	public String sst = "";
	/** 训练或确认的auth_id，辨认时为最接近的auth_id */
	public String authid = "";
	/** 与声纹模型的相似度，0到100 */
	public int score = 0;
	public boolean accepted = false;

	@Override
	public String toString() {
		return sst + " " + authid + " score=" + score + (accepted ? " 通过" : " 未通过");
	}
}
