/*
 * Serializable base for the lock types, holding a stored password, a LockStatus that starts as
 * UNLOCKED, an active flag, a data object and an int token. Locks move between activities as
 * Intent extras, so whatever is put in data must also be serializable.
 */
package com.vellevel.securitytoday.lock;

import java.io.Serializable;

public abstract class BaseLock implements Serializable {
	public static enum LockStatus {
		CANCEL, SUCCESS, LOCKED, UNLOCKED
	}
	
	private String password;
	private LockStatus status = LockStatus.UNLOCKED;
	private boolean active = false;
	private Object data;
	/**
	 * The int cast keeps only the low 32 bits of the millisecond clock; the token constructors of
	 * the subclasses overwrite it.
	 */
	private int token = (int) System.currentTimeMillis();
	
	public int getToken() {
		return token;
	}
	public void setToken(int token) {
		this.token = token;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public LockStatus getStatus() {
		return status;
	}

	public void setStatus(LockStatus status) {
		this.status = status;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
	
	/** Lock mechanism를 이용하는 개체는 equals 함수를 반드시 구현해야 한다. */
	@Override
	public abstract boolean equals(Object object);

}
