/*
 * Holds a numeric id, a file and a type string in public mutable fields.
 */
package com.brireria.webstoragesync.jobs.observer;

import java.io.File;

public class Media {
    public long id;
    public File file;
    public String type;
    
    public Media(long id, File file, String type) {
        this.id = id;
        this.file = file;
        this.type = type;
    }
}
