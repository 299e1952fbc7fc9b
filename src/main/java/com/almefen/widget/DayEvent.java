/*
 * Holds one calendar event: an id, start and end Calendar values, a message, a color int and a
 * location number. Each has a plain getter and setter, with no checks between fields, so an end
 * before its start is kept as given.
 */
package com.almefen.widget;

import java.util.Calendar;

public class DayEvent {
	private long id;
	/**
	 * This field is a boxed Integer, so unlike the other numbers it may be null.
	 */
	private Integer currentAppointmentLocation;
	private Calendar eventStartTime;
	private Calendar eventEndTime;
	private String message;
	private int showColor;

	/**
	 * Keeps the passed Calendar references, so later changes to those objects show through the
	 * getters.
	 */
	public DayEvent(long id,Integer currentAppointmentLocation, Calendar eventStartTime,
			Calendar eventEndTime, String message, int showColor) {
		this.id=id;
		this.currentAppointmentLocation = currentAppointmentLocation;
		this.eventStartTime = eventStartTime;
		this.eventEndTime = eventEndTime;
		this.message = message;
		this.showColor = showColor;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Integer getCurrentAppointmentLocation() {
		return currentAppointmentLocation;
	}

	public void setCurrentAppointmentLocation(Integer currentAppointmentLocation) {
		this.currentAppointmentLocation = currentAppointmentLocation;
	}

	public Calendar getEventStartTime() {
		return eventStartTime;
	}

	public void setEventStartTime(Calendar eventStartTime) {
		this.eventStartTime = eventStartTime;
	}

	public Calendar getEventEndTime() {
		return eventEndTime;
	}

	public void setEventEndTime(Calendar eventEndTime) {
		this.eventEndTime = eventEndTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getShowColor() {
		return showColor;
	}

	public void setShowColor(int showColor) {
		this.showColor = showColor;
	}
	
}
