package com.garlalin.bean;

/**
 * 知识直播（直播间），由 Gson 从 live_rooms 的 data 与收藏列表解析
 * start_time、end_time、collect_time 为秒
 */
public class KnowledgeLiveInfo {

	private int id;
	private String title;
	private String type;
	private String living_state;
	private String avatar;
	private int visited_count;
	private long start_time;
	private long end_time;
	private String url;
	private long collect_time;
	private Doctor doctor;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLiving_state() {
		return living_state;
	}

	public void setLiving_state(String living_state) {
		this.living_state = living_state;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getVisited_count() {
		return visited_count;
	}

	public void setVisited_count(int visited_count) {
		this.visited_count = visited_count;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getCollect_time() {
		return collect_time;
	}

	public void setCollect_time(long collect_time) {
		this.collect_time = collect_time;
	}

	public Doctor getDoctor() {
		return doctor;
	}

	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}

	/**
	 * 主讲医生
	 */
	public static class Doctor {
		private String name;
		private String hospital;
		private String level;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getHospital() {
			return hospital;
		}

		public void setHospital(String hospital) {
			this.hospital = hospital;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}
	}
}
