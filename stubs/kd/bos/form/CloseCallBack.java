// Stand-in for the host platform's API (kd.bos.*), which can't be had here: what a form calls back on closing.
package kd.bos.form;

public class CloseCallBack {
}
