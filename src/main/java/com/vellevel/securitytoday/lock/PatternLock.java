/*
 * Pattern lock that stores a SHA-256 digest of the drawn pattern as its password and tests
 * candidate patterns or digests against it through equals.
 */
package com.vellevel.securitytoday.lock;

import com.vellevel.securitytoday.util.Sha256Hasher;

import java.util.Iterator;
import java.util.List;

import me.zhanghai.android.patternlock.PatternView;

public class PatternLock extends BaseLock {

	public PatternLock() {
		super();
	}

    public PatternLock(int token) {
        super();
        setToken(token);
    }

	/**
	 * The string is stored as given, so it has to be a digest from hashPattern for equals to match
	 * a list of drawn cells.
	 */
	public PatternLock(String password) {
		super();
		setPassword(password);
	}

	/**
	 * Appends the row and then the column of each cell in drawing order before hashing; for
	 * example, cells (0,0) then (1,2) append 0, 0, 1, 2. A null pattern returns null without
	 * hashing.
	 */
	private String hashPattern(List<PatternView.Cell> pattern) {
        String retVal = null;
        if (pattern != null) {
            Iterator<PatternView.Cell> it = pattern.iterator();
            while (it.hasNext()) {
                PatternView.Cell cell = it.next();
                retVal += String.valueOf(cell.getRow());
                retVal += String.valueOf(cell.getColumn());
            }
        }
        return (pattern != null? Sha256Hasher.getSha256(retVal) : retVal);
	}

    public void setPattern(List<PatternView.Cell> pattern) {
		if (pattern == null) throw new IllegalArgumentException();
		
		String password = hashPattern(pattern);
		setPassword(password);
	}

	@Override
	public boolean equals(Object pattern) {
		boolean retVal = false;
		if (getPassword() != null) {
            if (pattern instanceof String) {
                retVal = getPassword().equals(pattern);
            } else if (pattern instanceof List<?>) {
                if (((List<?>) pattern).get(0) instanceof PatternView.Cell) {
                    String lpwd = hashPattern((List<PatternView.Cell>)pattern);
                    retVal = getPassword().equals(lpwd);
                }
            }
		}
		return retVal;
	}

}
