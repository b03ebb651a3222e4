package com.talrolio.task_library;

/**
 * 任务执行结果
 * 
 */
public enum TaskResult {
	OK, // 成功
	FAILED, // 失败
	CANCELLED, // 被取消
	NO_MORE_DATA, // 没有更多数据
	NOT_FOLLOWED_ERROR, // 关系错误
	IO_ERROR, // IO异常
	AUTH_ERROR, // 认证错误
	NOT_LOGINED, // 未登录
	READ_LOCAL, // 读本地数据
	NO_CONTENT, // 没有内容
	ERROR, // 错误
	UNKNOWN_HOST; // 无法连接服务器

	public boolean isOK() {
		return this == OK;
	}
}
