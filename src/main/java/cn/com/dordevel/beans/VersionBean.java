/*
 * Models a version-check response: data holds a VersionDataBean with release text, a download
 * link, three app-update flags, a separate database version with its own flag and link, and an
 * optional Splash image URL.
 */
package cn.com.dordevel.beans;

public class VersionBean extends BaseJsonBean {
	
	/**
	 * Non-static inner class; each flag is a primitive boolean that reads false when unset, and
	 * nothing links them, so force can be true while upgrade is false, and db_update is
	 * independent of upgrade.
	 */
	public class VersionDataBean {
		private String title;
		
		private String desc;
		
		private String download_url;
		
		private boolean upgrade;
		
		private boolean force;
		
		private boolean uninstall;
		
		private String db_version;
		
		private boolean db_update;
		
		private String db_download_url;
		
		private Splash splash;
		
		public String getTitle() {
			return title;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}
		
		public String getDesc() {
			return desc;
		}
		
		public void setDesc(String desc) {
			this.desc = desc;
		}
		
		public boolean getUpgrade() {
			return upgrade;
		}
		
		public void setUpgrade(boolean upgrade) {
			this.upgrade = upgrade;
		}
		
		public boolean getForce() {
			return force;
		}
		
		public void setForce(boolean force) {
			this.force = force;
		}
		
		public boolean getUninstall() {
			return uninstall;
		}
		
		public void setUninstall(boolean uninstall) {
			this.uninstall = uninstall;
		}
		
		public String getDownload_url() {
			return download_url;
		}
		
		public void setDownload_url(String download_url) {
			this.download_url = download_url;
		}
		
		public String getDb_version() {
			return db_version;
		}
		
		public void setDb_version(String db_version) {
			this.db_version = db_version;
		}
		
		public boolean getDb_update() {
			return db_update;
		}
		
		public void setDb_update(boolean db_update) {
			this.db_update = db_update;
		}
		
		public String getDb_download_url() {
			return db_download_url;
		}
		
		public void setDb_download_url(String db_download_url) {
			this.db_download_url = db_download_url;
		}
		
		/**
		 * Returns the nested Splash or null; the image URL is reached as
		 * getData().getSplash().getImg_url().
		 */
		public Splash getSplash() {
			return splash;
		}
		
		public void setSplash(Splash splash) {
			this.splash = splash;
		}
	}
	
	
	
	private VersionDataBean data;
	
	public VersionDataBean getData() {
		return data;
	}
	
	public void setData(VersionDataBean data) {
		this.data = data;
	}
	
	
	
	/**
	 * Holds only an image URL string, with no check on its format.
	 */
	public class Splash {
		private String img_url;
		
		public String getImg_url() {
			return img_url;
		}
		
		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}
	}
}
