package com.obtalin.uniplugin_printer;

/**
 * The outcome of a printer call, handed to JS as success, msg and data.
 */
public class Result<T> {

	/**
	 * A Boolean, so success stays null after the no-argument constructor.
	 */
	private Boolean success;

	private String msg;

	private T data;

	public Result() {
	}

	/**
	 * The data is taken as any object, as the module answers a Result<Boolean> with "" for data.
	 */
	@SuppressWarnings("unchecked")
	public Result(Boolean success, String msg, Object data) {
		this.success = success;
		this.msg = msg;
		// The cast is unchecked. A mismatched type fails only where getData's result is used as T.
		this.data = (T) data;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
