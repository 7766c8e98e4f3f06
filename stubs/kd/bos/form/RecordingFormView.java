// Stand-in for the host platform's API (kd.bos.*), which can't be had here: the host's view, which keeps its
// FormShowParameter and records, in order, the messages, tips and forms it was asked to show.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

public class RecordingFormView implements IFormView {

    private final FormShowParameter formShowParameter;

    private final List<String> messages = new ArrayList<>();

    private final List<String> tips = new ArrayList<>();

    private final List<FormShowParameter> forms = new ArrayList<>();

    public RecordingFormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    @Override
    public void showTipNotification(String tip) {
        tips.add(tip);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        forms.add(parameter);
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<FormShowParameter> getForms() {
        return forms;
    }
}
