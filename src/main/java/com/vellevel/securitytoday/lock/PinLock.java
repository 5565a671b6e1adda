/*
 * Lock whose password and PIN length are filled in by the PIN setup and gate screens.
 */
package com.vellevel.securitytoday.lock;

public class PinLock extends BaseLock {
    public PinLock() {
        super();
    }

    public PinLock(int token) {
        super();
        setToken(token);
    }

    public PinLock(String password) {
        super();
        setPassword(password);
    }
	/**
	 * Number of PIN digits; it is 0 until set, and LockGateActivity loads it from
	 * pin_lock_pw_length.
	 */
	private int pinLength;

	public int getPinLength() {
		return pinLength;
	}

	public void setPinLength(int pinLength) {
		this.pinLength = pinLength;
	}

    @Override
    public boolean equals(Object object) {
        boolean retVal = false;
        return retVal;
    }
}
