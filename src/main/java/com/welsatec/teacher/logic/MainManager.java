package com.welsatec.teacher.logic;

import java.util.Timer;

/**
 * 全局管理：网络任务的超时计时器
 */
public class MainManager {

	/** 所有 ConnectionTask 共用的超时计时器 */
	public static Timer timer = new Timer("http-timeout", true);
}
