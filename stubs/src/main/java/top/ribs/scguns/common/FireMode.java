// Stand-in for the host class top.ribs.scguns.common.FireMode (not served by any registry).
package top.ribs.scguns.common;

public enum FireMode { SEMI_AUTO, PULSE }
