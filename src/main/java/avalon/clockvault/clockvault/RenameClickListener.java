/*
 * Handles the rename dialog's confirm button. It builds the new name from the typed text and
 * refuses empty or already used names with a toast. Otherwise it renames the selected file and
 * rebuilds the activity's grid from the folder on disk. It reaches the activity, its noteFiles
 * array and its position through the menu listener chain.
 */
package avalon.clockvault.clockvault;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import avalon.clockvault.clockvault.adapter.FileGridAdapter;

import java.io.File;

class RenameClickListener implements View.OnClickListener {
    private final EditText etName;
    private final Dialog dialog;
    final FileMenuListener menuListener;

    RenameClickListener(FileMenuListener fileMenuListener, EditText name, Dialog d) {
        this.menuListener = fileMenuListener;
        this.etName = name;
        this.dialog = d;
    }

    @Override
    public void onClick(View v) {
        // The target is noteFiles[position] at the moment of the click, so the array must not have
        // changed since the dialog opened.
        File file = new File((this.menuListener.itemListener.activity.noteFiles[this.menuListener.itemListener.activity.position]).getAbsolutePath());
        String fileName = file.getName();
        String newFileName = etName.getText().toString();
        String extension = "";
        if (newFileName.length() > 0) {

            // Files keep their extension: the text after the last dot is appended, so "a.jpg"
            // renamed to "b" becomes "b.jpg". Directories and names without a dot take the typed
            // name as is.
            if (!file.isDirectory() && fileName.lastIndexOf(".") >= 0) {
                extension = "." + fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            }

            // The path joins the parent with "/". For example, typing "b.c" for "notes.txt" yields
            // "b.c.txt", since only the old extension is added.
            File newFile = new File(file.getParent() + "/" + newFileName + extension);
            // On a clash the dialog stays open so another name can be typed, and nothing on disk
            // is touched.
            if (newFile.exists()) {
                Toast.makeText(this.menuListener.itemListener.activity, "Name already exists. try another name", Toast.LENGTH_SHORT).show();
            } else {
                file.renameTo(newFile);
                this.dialog.dismiss();
                // After the rename the folder is listed again and a new adapter is set, so
                // positions match the new file order. The empty placeholder follows the new count.
                this.menuListener.itemListener.activity.notesDir = new File(this.menuListener.itemListener.activity.getFilesDir().getAbsolutePath() + File.separator + this.menuListener.itemListener.activity.getResources().getString(R.string.folder) + File.separator + this.menuListener.itemListener.activity.folderName);
                this.menuListener.itemListener.activity.noteFiles = this.menuListener.itemListener.activity.notesDir.listFiles();
                this.menuListener.itemListener.activity.adapter = new FileGridAdapter(this.menuListener.itemListener.activity, this.menuListener.itemListener.activity.noteFiles, this.menuListener.itemListener.activity.fileFilter);
                this.menuListener.itemListener.activity.gridView.setAdapter(this.menuListener.itemListener.activity.adapter);
                if (this.menuListener.itemListener.activity.noteFiles.length > 0) {
                    this.menuListener.itemListener.activity.emptyView.setVisibility(View.GONE);
                } else {
                    this.menuListener.itemListener.activity.emptyView.setVisibility(View.VISIBLE);
                }

            }
        } else {
            Toast.makeText(this.menuListener.itemListener.activity, "Enter Some name first.", Toast.LENGTH_SHORT).show();
        }

    }
}
