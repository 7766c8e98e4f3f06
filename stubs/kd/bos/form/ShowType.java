// Stand-in for the host platform's API (kd.bos.*), which can't be had here: how a form opens.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
