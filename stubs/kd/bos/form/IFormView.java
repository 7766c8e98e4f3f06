// Stand-in for the host platform's API (kd.bos.*), which can't be had here: a form's view.
package kd.bos.form;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    void showMessage(String message);

    void showTipNotification(String tip);

    void showForm(FormShowParameter parameter);
}
