package com.example.ashish.filemanager.model;

/**
 * One MediaStore row of the category lists (images, audio, videos, documents, archives, apps).
 * The fifth value depends on the list: the bucket name for images, the size for audio and video,
 * the extension with its dot for documents and archives, the display name for apps.
 */
public class FileItem
{

    public boolean selected;
    private long id;
    private String name;
    private String path;
    private String dateAdded;
    private String extra;

    public FileItem(long id, String name, String path, String dateAdded, String extra, boolean selected)
    {
        this.id = id;
        this.name = name;
        this.path = path;
        this.dateAdded = dateAdded;
        this.extra = extra;
        this.selected = selected;
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getTitle()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public String getDateAdded()
    {
        return dateAdded;
    }

    public String getExtension()
    {
        return extra;
    }

    public String getFileType()
    {
        return extra;
    }

    public String getFolderName()
    {
        return extra;
    }
}
