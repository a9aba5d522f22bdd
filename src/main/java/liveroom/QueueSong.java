package liveroom;

import java.util.ArrayList;

/**
 * A queued song as the room's queue record carries it (the app's side of the SDK's queue entry).
 * A plain bean: LiveManagerMediator fills it from a LiveSong and turns it into a SongLive.
 */
public class QueueSong {

    /** How the song is sung; {@link #getValue()} is the number singType holds. */
    public enum QueueSingType {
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
    private ArrayList<String> recordIds = new ArrayList<>();
    private String songId;
    private String songName;
    private String songArtist;
    private int songType;
    private int lrcType;
    private String ytVideoId;
    private float ytOffset;
    private int ytBackup;
    private String questionWebZipUrl;
    private int questionWebZipVersion;
    private String recommend;
    private boolean showTime = true;
    private int singType = QueueSingType.QueueSingType_Normal.getValue();
    private boolean lockState;
    private long createTime;
    private int extraPrice;
    private int score;
    private String extraInfo;
    private boolean showSingTime = true;

    public long getQueueId() { return queueId; }
    public void setQueueId(long queueId) { this.queueId = queueId; }

    public ArrayList<String> getRecordIds() { return recordIds; }
    public void setRecordIds(ArrayList<String> recordIds) { this.recordIds = recordIds != null ? recordIds : new ArrayList<>(); }

    public String getSongId() { return songId; }
    public void setSongId(String songId) { this.songId = songId; }

    public String getSongName() { return songName; }
    public void setSongName(String songName) { this.songName = songName; }

    public String getSongArtist() { return songArtist; }
    public void setSongArtist(String songArtist) { this.songArtist = songArtist; }

    public int getSongType() { return songType; }
    public void setSongType(int songType) { this.songType = songType; }

    public int getLrcType() { return lrcType; }
    public void setLrcType(int lrcType) { this.lrcType = lrcType; }

    public String getYtVideoId() { return ytVideoId; }
    public void setYtVideoId(String ytVideoId) { this.ytVideoId = ytVideoId; }

    public float getYtOffset() { return ytOffset; }
    public void setYtOffset(float ytOffset) { this.ytOffset = ytOffset; }

    public int getYtBackup() { return ytBackup; }
    public void setYtBackup(int ytBackup) { this.ytBackup = ytBackup; }

    public String getQuestionWebZipUrl() { return questionWebZipUrl; }
    public void setQuestionWebZipUrl(String questionWebZipUrl) { this.questionWebZipUrl = questionWebZipUrl; }

    public int getQuestionWebZipVersion() { return questionWebZipVersion; }
    public void setQuestionWebZipVersion(int questionWebZipVersion) { this.questionWebZipVersion = questionWebZipVersion; }

    public String getRecommend() { return recommend; }
    public void setRecommend(String recommend) { this.recommend = recommend; }

    public boolean getShowTime() { return showTime; }
    public void setShowTime(boolean showTime) { this.showTime = showTime; }

    public int getSingType() { return singType; }
    public void setSingType(int singType) { this.singType = singType; }

    public boolean getLockState() { return lockState; }
    public void setLockState(boolean lockState) { this.lockState = lockState; }

    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }

    public int getExtraPrice() { return extraPrice; }
    public void setExtraPrice(int extraPrice) { this.extraPrice = extraPrice; }

    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }

    public String getExtraInfo() { return extraInfo; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }

    public boolean getShowSingTime() { return showSingTime; }
    public void setShowSingTime(boolean showSingTime) { this.showSingTime = showSingTime; }
}
