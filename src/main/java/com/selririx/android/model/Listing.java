package com.selririx.android.model;

/**
 * A contact row of the contacts table (also a group member or a live search result). Each
 * property names the column it is stored in.
 */
public class Listing {
	private String title;	// contactId
	private String artist;	// contactHost
	private String year;	// contactFirstName
	private String duration;	// contactLastName
	private String album;	// contactNumber
	private String genre;	// contactNumberType
	private String quality;	// contactPhotoPath
	private String path;	// contactStatusPhotoPath (S3 key)
	private byte[] waveform;	// contactStatusPhoto
	private String checksum;	// contactStatusName
	private String hash;	// contactStatusMsg
	private long sizeBytes;	// contactStatusUpdated
	private long modifiedAt;	// contactStatusTimeStamp
	private int rank;	// contactGender
	private String format;	// contactDob
	private String language;	// contactEmail
	private String label;	// contactFacebookId
	private String publisher;	// contactTwitterId
	private boolean explicit;	// isBlocked
	private String statusCode;	// contactGroupId
	private int type;	// contactType
	private int mode;	// contactStatus
	private int position;	// syncVersion
	private String extra;	// contactP2pID
	private String extraInfo;	// contactP2pKey
	private int channels;	// contactCountUnderSameContact
	private int gain;	// contactCliypCountUnderSameContact
	private String coverUrl;	// contactNickName
	private int loops;	// memberActiveType (group member rows)
	private String uri;	// stream id of a live search result
	private String cacheKey;	// stream name of a live search result
	private String cachePath;	// view count text of a live search result
	private String notes;	// image path or pending follow response
	private int offset;	// call-history row kind: 0 audio, 1 video, 2 message

	public Listing() {
	}

	public Listing(String id, String host, String number, String numberType, String firstName, String lastName,
			String nickName, String photoPath, int gender, String dob, int type, int status) {
		this.title = id;
		this.artist = host;
		this.album = number;
		this.genre = numberType;
		this.year = firstName;
		this.duration = lastName;
		this.coverUrl = nickName;
		this.quality = photoPath;
		this.rank = gender;
		this.format = dob;
		this.type = type;
		this.mode = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public byte[] getWaveform() {
		return waveform;
	}

	public void setWaveform(byte[] waveform) {
		this.waveform = waveform;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public long getSizeBytes() {
		return sizeBytes;
	}

	public void setSizeBytes(long sizeBytes) {
		this.sizeBytes = sizeBytes;
	}

	public long getModifiedAt() {
		return modifiedAt;
	}

	public void setModifiedAt(long modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public boolean isExplicit() {
		return explicit;
	}

	public void setExplicit(boolean explicit) {
		this.explicit = explicit;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public int getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public int getGain() {
		return gain;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public int getLoops() {
		return loops;
	}

	public void setLoops(int loops) {
		this.loops = loops;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** A live search result has a stream id longer than two characters. */
	public boolean isUriValid() {
		return uri != null && uri.length() > 2;
	}
}
