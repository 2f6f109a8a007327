// Stand-in for the Yasea RTMP publisher's stream operation type (a modified fork, not served): used only as a type.
package net.ossrs.yasea;

public interface IStreamOperation {
}
