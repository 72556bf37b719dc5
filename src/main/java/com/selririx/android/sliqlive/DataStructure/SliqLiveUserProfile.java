package com.selririx.android.sliqlive.DataStructure;

/**
 * Plain value holder: setters store values as given with no checks. Ints default to 0, lastSeen to
 * 0 and strings to null until set.
 */
public final class SliqLiveUserProfile
{
	private String firstName;
	private String nickname;
	private String email;
	private String address;
	private int age;
	private String phone;
	private long lastSeen;
	
	private int weight;
	private int height;
	
	public final int getWeight()
	{
		return weight;
	}
	
	public final void setWeight(int weight)
	{
		this.weight = weight;
	}
	
	public final int getHeight()
	{
		return height;
	}
	
	public final void setHeight(int height)
	{
		this.height = height;
	}
	
	public final String getFirstName()
	{
		return firstName;
	}
	
	public final void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}
	
	public final String getEmail()
	{
		return email;
	}
	
	public final void setEmail(String email)
	{
		this.email = email;
	}
	
	public final String getAddress()
	{
		return address;
	}
	
	public final void setAddress(String address)
	{
		this.address = address;
	}
	
	public final int getAge()
	{
		return age;
	}
	
	public final void setAge(int age)
	{
		this.age = age;
	}
	
	public final String getPhone()
	{
		return phone;
	}
	
	public final void setPhone(String phone)
	{
		this.phone = phone;
	}
	
	public final long getLastSeen()
	{
		return lastSeen;
	}
	
	public final void setLastSeen(long lastSeen)
	{
		this.lastSeen = lastSeen;
	}
	
	public final String getNickname()
	{
		return nickname;
	}
	
	public final void setNickname(String nickname)
	{
		this.nickname = nickname;
	}
}
