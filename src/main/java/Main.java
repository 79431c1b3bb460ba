/*
 * The class-search program's MIDlet. Its first screen takes an archive's path, a text and whether
 * matches are listed or extracted, and shows a ClassSearchForm that runs the search.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet implements CommandListener {

    /**
     * Choices of the first screen that ClassSearchForm reads while it searches.
     */
    static final class Settings {
        boolean extractMatches;
    }

    /**
     * Static, so ClassSearchForm can read the mode without a reference to Main; commandAction
     * writes it just before each search starts.
     */
    static final Settings settings = new Settings();

    private final Form form = new Form("Tìm lớp");

    /**
     * Starts at the /e/ root, so only the archive's name needs typing.
     */
    private final TextField pathField = new TextField("Đường dẫn tập tin: ", "/e/", 1024,
            TextField.ANY);

    private final TextField textField = new TextField("Ký tự cần tìm: ", "", 256, TextField.ANY);

    /**
     * Index 0 lists matches and index 1 extracts them; commandAction checks only whether index 1
     * is selected.
     */
    private final ChoiceGroup modeChoice = new ChoiceGroup("Kết quả: ", ChoiceGroup.EXCLUSIVE,
            new String[] {"Liệt kê", "Trích xuất"}, null);

    private final Command searchCommand = new Command("Tìm", Command.OK, 1);

    private final Command exitCommand = new Command("Thoát", Command.EXIT, 1);

    private final Command backCommand = new Command("Quay lại", Command.BACK, 1);

    public Main() {
        form.append(pathField);
        form.append(textField);
        form.append(modeChoice);
        form.addCommand(searchCommand);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
    }

    protected void startApp() {
        // Only the first start shows the form; on a resume after pauseApp, whatever screen was
        // current, such as a running search, stays.
        if (Display.getDisplay(this).getCurrent() == null) {
            Display.getDisplay(this).setCurrent(form);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        if (c == searchCommand) {
            // Set before the ClassSearchForm is built, so the search sees this run's mode.
            settings.extractMatches = modeChoice.getSelectedIndex() == 1;
            ClassSearchForm search = new ClassSearchForm(pathField.getString(),
                    textField.getString());
            search.addCommand(backCommand);
            // The search screen's back command then comes here with d set to that ClassSearchForm,
            // which the backCommand branch relies on when it casts d.
            search.setCommandListener(this);
            Display.getDisplay(this).setCurrent(search);
        } else if (c == backCommand) {
            ((ClassSearchForm) d).cancelled = true;
            // The first screen keeps the path, text and mode entered before, so a search can be
            // repeated or changed.
            Display.getDisplay(this).setCurrent(form);
        } else if (c == exitCommand) {
            notifyDestroyed();
        }
    }
}
