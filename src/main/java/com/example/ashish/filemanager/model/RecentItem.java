package com.example.ashish.filemanager.model;

/**
 * One row of the recent files database: the MediaStore id, the file name and the file type (the
 * extension with its dot).
 */
public class RecentItem
{

    private Long id;
    private String name;
    private String fileType;

    public RecentItem(Long id, String name, String fileType)
    {
        this.id = id;
        this.name = name;
        this.fileType = fileType;
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getFileType()
    {
        return fileType;
    }

    public String getExtension()
    {
        return fileType;
    }
}
