/*
 * Enumerates the commands the dispatcher can route, each pairing a group id with a command id;
 * handlers are matched by the enum constant itself, not by these strings.
 */
package com.vellevel.framework.cmd;

/**
 * 프레임워크 CMD 맵퓹 타입
 */
public enum Cmd {
    GID10CID11("GID10", "CID11"),
    GID10CID12("GID10", "CID12"),
    GID10CID13("GID10", "CID13"),

    @Deprecated G51C001("G51", "C001"),

    /**
     * The same command id recurs across groups (C001 appears under G51, G52 and G56), so only the
     * gid and cid pair tells commands apart.
     */
    G51C002("G51", "C002"), G51C003("G51", "C003"), G51C004("G51", "C004"),
    G51C005("G51", "C005"), G51C006("G51", "C006"), G52C001("G52", "C001"),
    G52C002("G52", "C002"), G52C003("G52", "C003"),
    G52C004("G52", "C004"), G52C005("G52", "C005"), G52C006("G52", "C006"),

    G52C007("G52", "C007"), G52C008("G52", "C008"), G52C009("G52", "C009"),
    G52C010("G52", "C010"), G52C011("G52", "C011"), G52C012("G52", "C012"),
    G52C013("G52", "C013"), G52C014("G52", "C014"), G52C015("G52", "C015"),
    G52C016("G52", "C016"), G52C017("G52", "C017"), G52C018("G52", "C018"),

    G56C001("G56", "C001");

    public String gid;

    public String cid;

    Cmd(String gid, String cid) {
        this.gid = gid;
        this.cid = cid;
    }

    public String getGid() {
        return gid;
    }

}
