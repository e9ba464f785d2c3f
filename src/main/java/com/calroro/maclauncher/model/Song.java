package com.calroro.maclauncher.model;

/**
 * One audio file from the device's media store, as played by the music widget.
 */
public class Song {

    /**
     * MediaStore audio id; the music widget stores it to resume the same song.
     */
    private final long mId;
    private final String mTitle;
    private final String mArtist;
    /**
     * Absolute file path, handed to MediaPlayer.setDataSource.
     */
    private final String mData;

    public Song(long id, String title, String artist, String data) {
        mId = id;
        mTitle = title;
        mArtist = artist;
        mData = data;
    }

    public long getmId() {
        return mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmArtist() {
        return mArtist;
    }

    public String getmData() {
        return mData;
    }
}
