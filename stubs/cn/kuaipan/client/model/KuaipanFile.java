package cn.kuaipan.client.model;

import java.util.List;

/** Stand-in for the cloud SDK's file entry (skeleton; completed by the cloud issue). */
public class KuaipanFile {
	public String name;
	public String path;
	public String type;
	public List<KuaipanFile> children;
}
