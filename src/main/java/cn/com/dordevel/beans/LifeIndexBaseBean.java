/*
 * Represents a life-index response whose data is one LifeIndexBean. It holds a text, the current
 * conditions (NowBean with temperature, condition and wind), a list of per-date forecasts, an
 * air-quality entry and a SuggestionBean with three BriefBean advices. CondBean is shared by the
 * current and per-date entries. Everything is read-only through getters.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 生活指数：天气、空气质量、洗车/出行/舒适度建议
 */
public class LifeIndexBaseBean extends BaseJsonBean {
	private LifeIndexBean data;

	public LifeIndexBean getData() {
		return data;
	}

	public class LifeIndexBean {
		private String text;
		private NowBean now;
		/**
		 * One DateBean per entry; may be null or empty when nothing was supplied.
		 */
		private List<DateBean> dates;
		private QltyBean qlty;
		private SuggestionBean suggestion;

		public String getText() {
			return text;
		}
		public NowBean getNow() {
			return now;
		}
		public List<DateBean> getDates() {
			return dates;
		}
		public QltyBean getQlty() {
			return qlty;
		}
		public SuggestionBean getSuggestion() {
			return suggestion;
		}
	}

	public class NowBean {
		private String tmp;
		/**
		 * The same CondBean type as in DateBean, so both views use the same txt, pic_d and pic_n
		 * fields.
		 */
		private CondBean cond;
		private WindBean wind;

		public String getTmp() {
			return tmp;
		}
		public CondBean getCond() {
			return cond;
		}
		public WindBean getWind() {
			return wind;
		}
	}

	public class CondBean {
		private String txt;
		/**
		 * Both pictures are kept as strings and neither is derived from the other.
		 */
		private String pic_d;
		private String pic_n;

		public String getTxt() {
			return txt;
		}
		public String getPic_d() {
			return pic_d;
		}
		public String getPic_n() {
			return pic_n;
		}
	}

	public class WindBean {
		private String sc;

		public String getSc() {
			return sc;
		}
	}

	public class DateBean {
		private String name;
		private String date;
		/**
		 * Reuses CondBean, so the per-date view has the same fields as the current view.
		 */
		private CondBean cond;
		private TmpBean tmp;

		public String getName() {
			return name;
		}
		public String getDate() {
			return date;
		}
		public CondBean getCond() {
			return cond;
		}
		public TmpBean getTmp() {
			return tmp;
		}
	}

	public class TmpBean {
		/**
		 * Temperatures are strings, so comparing or averaging them needs parsing first.
		 */
		private String max;
		private String min;

		public String getMax() {
			return max;
		}
		public String getMin() {
			return min;
		}
	}

	/** color 形如 "#rrggbb" */
	public class QltyBean {
		private String name;
		/**
		 * Stored as text; turning it into a color value is up to the caller.
		 */
		private String color;

		public String getName() {
			return name;
		}
		public String getColor() {
			return color;
		}
	}

	public class SuggestionBean {
		/**
		 * Each of cw, trav and comf has the same BriefBean shape: a short form in brf and a longer
		 * text in txt.
		 */
		private BriefBean cw;
		private BriefBean trav;
		private BriefBean comf;

		public BriefBean getCw() {
			return cw;
		}
		public BriefBean getTrav() {
			return trav;
		}
		public BriefBean getComf() {
			return comf;
		}
	}

	public class BriefBean {
		private String brf;
		private String txt;

		public String getBrf() {
			return brf;
		}
		public String getTxt() {
			return txt;
		}
	}
}
