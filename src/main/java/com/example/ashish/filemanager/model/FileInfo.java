package com.example.ashish.filemanager.model;

import java.util.Date;

/**
 * Holder for one file list entry. Name, path, date text and the file and directory flags are fixed
 * at construction. Selected and size are public and may be changed directly.
 */
public class FileInfo
{

    public boolean selected;
    private String name;
    private String path;
    private String dateText;
    private boolean isFile;
    private boolean isDirectory;
    private Date modified;
    private boolean isHidden;
    public long size;

    public FileInfo(
            String name, String path, String dateText,
            boolean isFile, boolean isDirectory, boolean selected, long size,
            Date modified, boolean isHidden)
    {
        this.name = name;
        this.path = path;
        this.dateText = dateText;
        this.isFile = isFile;
        this.isDirectory = isDirectory;
        this.selected = selected;
        this.size = size;
        this.modified = modified;
        this.isHidden = isHidden;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public String getDateText()
    {
        return dateText;
    }

    public long getSize()
    {
        return size;
    }

    public boolean isFile()
    {
        return isFile;
    }

    public boolean isDirectory()
    {
        return isDirectory;
    }
}
