package de.velrato.boschsi.chargeandpay.android.login;

import android.util.Patterns;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;

/**
 * A service the user can pick, with fields bound to the JSON keys in the annotations; entries
 * built in code are neither default nor selectable.
 */
public class ServiceEntry
{

	@SerializedName("name") private String name;
	@SerializedName("url") private String url;
	@SerializedName("default") private boolean defaultEntry;
	@SerializedName("selectable") private boolean selectable;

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
	 * A stored service name that is itself an http(s) address (a typed custom service) rather than
	 * the name of a catalog entry.
	 */
	public static boolean isCustomUrl(String name)
	{
		return URLUtil.isNetworkUrl(name);
	}

	/**
	 * The whole string must match, not just part of it; null input is not handled here.
	 */
	public static boolean isValidUrl(String url)
	{
		return Patterns.WEB_URL.matcher(url).matches();
	}
}
