/*
 * Carries one queued song as mutable fields, each with a getter except recordIds, which has only a
 * setter. Setters exist just for queue id, record ids, song id, name and type, extra info and
 * showSingTime, so the other fields keep their starting values as far as this class goes: zero,
 * null or false, apart from the defaults set below.
 */
package liveroom;

import java.util.ArrayList;

/**
 * A queued song as the room's queue record carries it (the app's side of the SDK's queue entry).
 * A plain bean: LiveManagerMediator fills it from a LiveSong and turns it into a SongLive.
 */
public class QueueSong {

    /** How the song is sung; {@link #getValue()} is the number singType holds. */
    public enum QueueSingType {
        /**
         * Each constant carries a fixed int (Normal 0, Present 1, AIQA 2); that int, not the
         * constant, is what the singType field stores.
         */
        QueueSingType_Normal(0),
        QueueSingType_Present(1),
        QueueSingType_AIQA(2);

        private final int value;

        QueueSingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private long queueId;
    /**
     * Starts as an empty list, so the field is not null even before a setter runs.
     */
    private ArrayList<String> recordIds = new ArrayList<>();
    private String songId;
    private String songName;
    private String songArtist;
    private int songType;
    private int lrcType;
    private String ytVideoId;
    /**
     * A float, unlike the other numeric fields, so it can hold a fractional value; it starts at 0.
     */
    private float ytOffset;
    private int ytBackup;
    private String questionWebZipUrl;
    private int questionWebZipVersion;
    private String recommend;
    /**
     * showTime and showSingTime start true, while lockState starts false.
     */
    private boolean showTime = true;
    /**
     * Stored as the plain int 0 from the Normal constant; nothing here maps a stored int back to a
     * QueueSingType, so any int fits.
     */
    private int singType = QueueSingType.QueueSingType_Normal.getValue();
    private boolean lockState;
    private long createTime;
    private int extraPrice;
    private String extraInfo;
    private boolean showSingTime = true;

    public long getQueueId() { return queueId; }
    public void setQueueId(long queueId) { this.queueId = queueId; }

    /**
     * A null argument is swapped for a new empty list, keeping recordIds non-null; a non-null list
     * is kept by reference and not copied.
     */
    public void setRecordIds(ArrayList<String> recordIds) { this.recordIds = recordIds != null ? recordIds : new ArrayList<>(); }

    public String getSongId() { return songId; }
    public void setSongId(String songId) { this.songId = songId; }

    public String getSongName() { return songName; }
    public void setSongName(String songName) { this.songName = songName; }

    public String getSongArtist() { return songArtist; }

    public int getSongType() { return songType; }
    public void setSongType(int songType) { this.songType = songType; }

    public int getLrcType() { return lrcType; }

    public String getYtVideoId() { return ytVideoId; }

    public float getYtOffset() { return ytOffset; }

    public int getYtBackup() { return ytBackup; }

    public String getQuestionWebZipUrl() { return questionWebZipUrl; }

    public int getQuestionWebZipVersion() { return questionWebZipVersion; }

    public String getRecommend() { return recommend; }

    public boolean getShowTime() { return showTime; }

    public int getSingType() { return singType; }

    public boolean getLockState() { return lockState; }

    public long getCreateTime() { return createTime; }

    public int getExtraPrice() { return extraPrice; }

    public String getExtraInfo() { return extraInfo; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }

    public boolean getShowSingTime() { return showSingTime; }
    public void setShowSingTime(boolean showSingTime) { this.showSingTime = showSingTime; }
}
