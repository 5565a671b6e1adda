/*
 * Contract for command handlers: one request in, one response out; CmdManagerImpl creates
 * implementers through their no-argument constructor.
 */
package com.vellevel.framework.cmd;

public interface CmdIFace {
    Response perform(Request request);
}
