package de.velrato.boschsi.chargeandpay.android.login;

import android.util.Patterns;

import java.util.regex.Matcher;

import k.d.b.x.c;

/**
 * A service the user can pick, with fields bound to the JSON keys in the annotations; entries
 * built in code are neither default nor selectable.
 */
public class ServiceEntry
{

	@c("name") private String name;
	@c("url") private String url;
	@c("default") private boolean defaultEntry;
	@c("selectable") private boolean selectable;

	public ServiceEntry(String name, String url)
	{
		this.name = name;
		this.url = url;
	}

	public String getName()
	{
		return name;
	}

	public String getUrl()
	{
		return url;
	}

	public boolean isDefault()
	{
		return defaultEntry;
	}

	public boolean isSelectable()
	{
		return selectable;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * The whole string must match, not just part of it; null input is not handled here.
	 */
	public static boolean isValidUrl(String url)
	{
		Matcher matcher = Patterns.WEB_URL.matcher(url);
		return matcher.matches();
	}
}
