/*
 * Turns lyric text into LyricLine arrays and publishes them to LiveRoomManager. loadLyric reads
 * stored text by the info's lyric key from LyricStore, a cache or disk, depending on the source
 * type. It decodes that text with decodeText and hands it to parseLyric. onRecvLyric unpacks a
 * binary message that may be encrypted with KCryptor, checks its song id and user id against the
 * LyricInfo, and parses the UTF-8 body the same way. Both public methods catch exceptions and
 * report failure by returning null.
 */
package com.app.hero.ui.page.live.utils;

import cache.BitmapCache;
import cache.MemoryCache;

import com.mir.kcrypt.KCryptor;

import image.ImageLoader;

import kotlin.Pair;
import kotlin.Triple;

import live.LiveRoomManager;

import lyric.LyricLine;
import lyric.LyricParser;

import manager.LyricStore;

import model.LyricInfo;

import account.ServerClock;

import util.AppHelper;
import util.AppUtils;
import util.ByteUtils;
import util.LogUtils;
import util.LyricDownloader;
import util.ResourceCache;

/**
 * 歌词管理类
 */
public class LyricManager
{
    /**
     * Holds a parser only while a parse runs. The finally block in parseLyric resets it on every
     * exit.
     */
    private LyricParser parser = null;
    /**
     * Type-3 text that parseLyric saves before parsing. While it holds non-blank text, type-3
     * calls return null.
     */
    private String pendingLyric = null;

    /**
     * Parses lyric text according to its lyric type and publishes lines to LiveRoomManager. Types
     * 0, 1, 2, 4, 5 and 6 publish; type 3 only returns lines. Returns null for null info, a key id
     * mismatch, an unknown type or a failure.
     */
    private LyricLine[] parseLyric(LyricInfo lrcInfo, long lKeyId, String lyricStr,String lrcMsg)
    {
        LyricLine[] parseLrc = null;
        try
        {
            LogUtils.log("lrc:"+lyricStr);
            if ((lrcInfo == null)) return null;
            LogUtils.log("parserAndShowLrc 1 lrcType:" + lrcInfo.getLyricType() + " kFriendInfoKey:" + lrcInfo.getKeyId() + " songKeyId:" + lKeyId);
            // Type 3 stores converted data on the info before the switch, even if a later check
            // rejects the text.
            if (lrcInfo.getLyricType() == 3) {
                lrcInfo.setLyricData(LyricStore.getInstance().convert(lyricStr));
            }
            LogUtils.log("parserAndShowLrc 2 lrcType:" + lrcInfo.getLyricType());
            String uid = ServerClock.INSTANCE.getUserId();
            switch (lrcInfo.getLyricType())
            {
                case 0:
                case 1:
                    // The text is parsed before the key id check, so a mismatched song is still
                    // parsed in full but nothing is published.
                    if (parser != null) return null;
                    parser = new LyricParser();
                    parser.parse(lyricStr, 0);
                    if (lrcInfo.getKeyId() != lKeyId) return null;
                    parseLrc = parser.getLines();
                    if (parseLrc != null)
                    {
                        // Only type 0 from the current user marks that user as master. Type 1 from
                        // the same user still stores the info but is published as non-master.
                        boolean isMaster = (lrcInfo.getUserId().equals(uid)) && (lrcInfo.getLyricType() == 0);

                        LiveRoomManager.getInstance().setLyrics(parseLrc, isMaster);
                        if(lrcInfo.getUserId().equals(uid)) {
                            LiveRoomManager.getInstance().setLyricInfo(lrcInfo);
                        }
                    }
                    break;
                case 2:
                case 4:
                case 5:
                    if (parser != null) return null;
                    parser = new LyricParser();
                    parser.parse(lyricStr, lrcInfo.getLyricType());
                    if (lrcInfo.getKeyId() != lKeyId) return null;
                    parseLrc = parser.getLines();
                    if (parseLrc != null) {
                        LiveRoomManager.getInstance().setLyrics(parseLrc, false);
                        if (lrcInfo.getUserId().equals(uid)) {
                            // For types 2, 4 and 5 the current user's raw text is also saved under
                            // the key id as a decimal string; for example, key id 42 is saved as
                            // "42".
                            LiveRoomManager.getInstance().saveLyric(lyricStr, lKeyId + "");
                            LiveRoomManager.getInstance().setLyricInfo(lrcInfo);
                        }
                    }
                    break;
                case 3:
                    if (pendingLyric != null && pendingLyric.trim().length() > 0) return null;
                    pendingLyric = lyricStr;
                    // On a key mismatch the saved text is dropped, so it is not kept for a
                    // different song.
                    if (lrcInfo.getKeyId() != lKeyId) {
                        pendingLyric = null;
                        return null;
                    }
                    if (pendingLyric != null && pendingLyric.trim().length() > 0) {
                        parser = new LyricParser();
                        parser.parse(pendingLyric, 3);
                        return parser.getLines();
                    }
                    return null;
                case 6:
                    if(parser != null) return null;
                    parser = new LyricParser();
                    parser.parse(lyricStr,0);
                    if(lrcInfo.getKeyId() != lKeyId) return null;
                    parseLrc = parser.getLines();
                    if(parseLrc != null){
                        LiveRoomManager.getInstance().setLyrics(parseLrc,false);
                        if(lrcInfo.getUserId().equals(uid)){
                            LiveRoomManager.getInstance().setLyricInfo(lrcInfo);
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            parser = null;
            if(!LiveRoomManager.getInstance().isInBackground()) {
                AppUtils.Companion.showToast(lrcMsg);
            }
            return null;
        } finally {
            // This runs after the return value has been computed, so type 3 still returns its
            // lines while the parser is cleared for the next call.
            parser = null;
        }
        return parseLrc;
    }

    /**
     * 解码歌词文本
     */
    private String decodeText(LyricInfo lrcInfo,String lrckey,String text)
    {
        // Returns null unless lrckey equals the info's key. Source type 3 ignores text and reads
        // from LyricStore. Otherwise types 0, 1 and 6 decode as GB2312, types 2, 3, 4 and 5 as UTF-8,
        // and any other type gives null.
        if ((lrcInfo == null) || (lrcInfo.getLyricKey() == null)) return null;
        // String.equals returns false for a null lrckey, so a missing key also gives null.
        if (!lrcInfo.getLyricKey().equals(lrckey)) return null;
        String res = null;
        if(lrcInfo.getSourceType() == 3) {
            res = LyricStore.getInstance().getLyric(lrckey);
        }
        else {
            switch (lrcInfo.getLyricType()) {
                case 0:
                case 1:
                    res = AppUtils.Companion.decode(text, "GB2312");
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    res = AppUtils.Companion.decode(text, "UTF-8");
                    break;
                case 6:
                    res = AppUtils.Companion.decode(text, "GB2312");
                    break;
            }
        }
        return res;
    }
    /**
     * 加载歌词
     */
    public Triple<String, Integer, LyricLine[]> loadLyric(LyricInfo lrcInfo)
    {
        try
        {
            String lrcText = null;
            String key = lrcInfo.getLyricKey();
            // For source type 3, lrcText stays null here; decodeText then reads the text from
            // LyricStore by the same key.
            if(lrcInfo.getSourceType() == 3){
                lrcInfo.setLyricData(LyricStore.getInstance().getLyricData(key));
            }
            else if(lrcInfo.getSourceType() == 2){
                lrcText = LyricDownloader.Storage.INSTANCE.readFromCache(key);
            }
            else {
                lrcText = LyricDownloader.Storage.INSTANCE.readFromDisk(key);
            }
            lrcText = decodeText(lrcInfo,key,lrcText);
            if (lrcText != null) {
                // The info's own key id is passed, so the key check in parseLyric matches for
                // loaded lyrics.
                LyricLine[] parseLrc = parseLyric(lrcInfo, lrcInfo.getKeyId(), lrcText,null);
                int type = lrcInfo.getLyricType();
                if (parseLrc != null) {
                    return new Triple<String, Integer, LyricLine[]>(lrcText, type, parseLrc);
                }
            }
        } catch (Exception exception){
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * @return 接收歌词，返回解析后的歌词对象
     */
    public Pair<Integer, LyricLine[]> onRecvLyric(byte[] msg, LyricInfo lrcInfo)
    {
        LogUtils.logWithTag("ktv_lyric", "manager onRecvLyric()");
        // Messages shorter than four bytes are ignored. After optional decryption the layout is:
        // bytes 0-3 hold the song id, bytes 4-7 the body length n, then n bytes of UTF-8 lyric
        // text, then an optional 4-byte user id.
        if(msg != null && msg.length >= 4) {
            try {
                byte[] parserdata = null;
                if (KCryptor.isEncrypted(msg)) {
                    parserdata = KCryptor.decrypt(msg);
                } else {
                    parserdata = msg;
                }
                // A null result from decryption ends the call with null.
                if (parserdata == null) {
                    return null;
                }
                byte[] buff = new byte[4];
                System.arraycopy(parserdata, 0, buff, 0, 4);
                // A mismatched song id discards the message before any memory is allocated for the
                // body.
                int songID = ByteUtils.toInt(buff, false);
                if (songID != lrcInfo.getKeyId()) {
                    return null;
                }
                // Data of 4 to 7 bytes makes this copy throw, and the empty catch turns that into
                // null.
                System.arraycopy(parserdata, 4, buff, 0, 4);
                int lyricsLen = ByteUtils.toInt(buff, false);
                // Low memory clears several caches and requests a release, but parsing continues
                // afterwards.
                boolean enoughMemory = AppHelper.hasEnoughMemory(lyricsLen);
                if (!enoughMemory) {
                    MemoryCache.clear();
                    LiveRoomManager.getInstance().clearCache();
                    ResourceCache.getInstance().clear();
                    BitmapCache.getInstance().clear();
                    ImageLoader.INSTANCE.clearMemory();
                    LogUtils.log("内存不足");
                    AppHelper.releaseMemory();
                }
                // Worked bound: with 20 bytes of data, n may be at most 12. A negative n passes
                // this check, but the allocation below then throws and the call returns null.
                if (lyricsLen > parserdata.length - 8) {
                    return null;
                }
                byte[] lyricstring = new byte[lyricsLen];
                System.arraycopy(parserdata, 8, lyricstring, 0, lyricsLen);
                String lyric = new String(lyricstring, "UTF-8");

                int lenght = 8 + lyricsLen;
                int lyricviewuid = 0;
                // The user id is read only if 4 bytes remain after the body. With 20 bytes and n =
                // 8 it comes from bytes 16-19; with n = 12 no bytes remain and the id stays 0.
                if (lenght + 4 <= parserdata.length) {
                    System.arraycopy(parserdata, lenght, buff, 0, 4);

                    lyricviewuid = ByteUtils.toInt(buff, false);
                }
                // The id is compared as a decimal string, so a message without the trailing id
                // matches only an info whose user id is "0".
                String uid = "" + lyricviewuid;
                if (!uid.equals(lrcInfo.getUserId())) {
                    return null;
                }

                // Blank lyric text is dropped without parsing.
                if (lyric.trim().length() == 0) return null;
                LyricLine[] parseLrc = parseLyric(lrcInfo, lrcInfo.getKeyId(), lyric,null);
                int lyricType = lrcInfo.getLyricType();
                if (parseLrc != null) {
                    return new Pair<Integer, LyricLine[]>(lyricType, parseLrc);
                }
            }catch (Exception e){

            }
        }
        return null;
    }
}
