package cn.kuaipan.client.model;

import java.util.List;

/** Stand-in for the cloud SDK's file entry: name, remote path, type "folder" or "file", and a listed folder's children. */
public class KuaipanFile {
	public String name;
	public String path;
	public String type;
	public List<KuaipanFile> children;
}
