/*
 * Describes a single analytics event. Each constructor sets the name and label and stamps a start
 * time, either the current time from AgentUtils.getCurrentTime or a given millisecond value
 * through formatTime, and may add level, prop or end-time data. Numeric fields a constructor
 * leaves unset stay at -1. Equality and hashing use only the name, label, start time and end time,
 * so two events that differ only in level or prop numbers compare equal.
 */
package com.qualatec.analytics.objects;

import com.qualatec.analytics.common.AgentUtils;

/**
 * 事件个体
 */
public final class LogEvent {
	
	/**
	 * 名称
	 */
	public String eventName;
	
	/**
	 * 事件发生时间
	 */
	public String timestamp;

	/**
	 * 标签
	 */
	public String label;
	
	/**
	 * 结束时间
	 */
	public String endTime;
	
	/**
	 * 关卡编号
	 */
	public int levelId = -1;
	
	/**
	 * 关卡状态
	 */
	public int levelStatus = -1;
	
	/**
	 * 道具编号
	 */
	public int propsId = -1;
	
	/**
	 * 道具个数
	 */
	public int propsNumber = -1;
	

	/**
	 * 以当前时间创建事件
	 * @param name
	 * @param label
	 */
	public LogEvent(String name, String label) {
		super();
		this.eventName = name;
		this.timestamp = AgentUtils.getCurrentTime();
		this.label = label;
	}
	
	/**
	 * 以当前时间创建带关卡信息的事件
	 * @param name
	 * @param label
	 * @param levelId
	 * @param levelStatus
	 */
	public LogEvent(String name, String label, int levelId, int levelStatus) {
		super();
		this.eventName = name;
		this.label = label;
		this.timestamp = AgentUtils.getCurrentTime();
		this.levelId = levelId;
		this.levelStatus = levelStatus;
	}

	/**
	 * 初始化成员变量
	 */
	public LogEvent(String name, String label, int propsId, int levelId, int propsNumber) {
		// The argument order differs from the field order, since propsId comes before levelId: a
		// call with (name, label, 5, 2, 3) gives propsId 5, levelId 2 and propsNumber 3.
		super();
		this.eventName = name;
		this.label = label;
		this.timestamp = AgentUtils.getCurrentTime();
		this.levelId = levelId;
		this.propsNumber = propsNumber;
		this.propsId = propsId;
	}

	/**
	 * 初始化成员变量，关卡编号仅在大于0时设置
	 */
	public LogEvent(String name, String label, int propsId, int levelId, int propsNumber,
			int propsType) {
		super();
		this.eventName = name;
		this.label = label;
		this.timestamp = AgentUtils.getCurrentTime();
		// A levelId of 0 or below leaves the field at -1; for example, 0 keeps -1 while 4 stores
		// 4.
		if (levelId > 0)
			this.levelId = levelId;
		this.propsNumber = propsNumber;
		// propsType is declared below the constructors, but its -1 initializer runs before this
		// body, so the argument given here is the value that remains.
		this.propsType = propsType;
		this.propsId = propsId;
	}

	/**
	 * 使用指定时间创建事件
	 * 
	 * @param mills
	 */
	public LogEvent(String name, String label, long mills) {
		super();
		this.eventName = name;
		this.timestamp = AgentUtils.formatTime(mills);
		this.label = label;
	}
	
	/**
	 * 使用指定的开始和结束时间创建事件
	 * 
	 * @param intime
	 * @param outtime
	 */
	public LogEvent(String name, String label, long intime, long outtime) {
		super();
		this.eventName = name;
		this.label = label;
		this.timestamp = AgentUtils.formatTime(intime);
		// Only this constructor sets endTime; the others leave it null, and equals and hashCode
		// treat null as a distinct value.
		this.endTime = AgentUtils.formatTime(outtime);
	}

	/**
	 * 道具类型
	 */
	public int propsType = -1;


	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((eventName == null) ? 0 : eventName.hashCode());
		result = prime * result + ((timestamp == null) ? 0 : timestamp.hashCode());
		result = prime * result + ((endTime == null) ? 0 : endTime.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		} else {

			LogEvent other = (LogEvent) obj;

			if (this.label == null) {
				if (other.label != null)
					return false;
			} else if (!this.label.equals(other.label))
				return false;

			if (this.eventName == null) {
				if (other.eventName != null)
					return false;
			} else if (!this.eventName.equals(other.eventName))
				return false;

			if (this.timestamp == null) {
				if (other.timestamp != null)
					return false;
			} else if (!this.timestamp.equals(other.timestamp))
				return false;

			if (this.endTime == null) {
				if (other.endTime != null)
					return false;
			} else if (!this.endTime.equals(other.endTime))
				return false;

			return true;
		}
	}

}
