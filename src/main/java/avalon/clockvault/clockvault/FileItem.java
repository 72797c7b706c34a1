/*
 * Plain holder for a file with its name, extension and type strings. All fields are public and can
 * change after construction.
 */
package avalon.clockvault.clockvault;

import java.io.File;

public class FileItem {
    public File file;
    public String extension;
    public String name;
    public String type;

    public FileItem(String name, String extension, String type, File file) {
        this.name = name;
        this.extension = extension;
        this.type = type;
        this.file = file;
    }
}
