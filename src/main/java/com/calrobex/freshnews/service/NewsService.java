/*
 * Keeps a local table of news articles in step with a remote feed, and fetches full article text
 * from a cache service. sync requests the feed with the last item id and version date kept in
 * preferences. It writes author and news rows, prunes each category, then stores the new markers,
 * banner ids and running text before reporting whether anything changed. The list methods read the
 * table newest first, filtered by category id. The cache lookups derive an article alias from a
 * link and report the text through the RequestListener as a JSON object with a content key.
 */
package com.calrobex.freshnews.service;

import android.content.Context;
import android.net.Uri;

import com.calrobex.freshnews.service.ad.AdsManager;
import com.calrobex.freshnews.service.common.RequestListener;
import com.calrobex.freshnews.service.common.WebService;
import com.calrobex.freshnews.service.model.Author;
import com.calrobex.freshnews.service.model.News;
import com.calrobex.freshnews.service.util.AdUtil;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lma.module.android.library.core.service.entity.generic.impl.EntityServiceImpl;
import com.lma.module.android.library.core.util.PreferencesUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URI;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsService extends EntityServiceImpl<News> {

	/**
	 * Preference keys. The running text and its colour are written together by saveRunningText and
	 * read back by getRunningText and getRunningColor.
	 */
	private static final String RUNNING_TEXT = "running_text";
	private static final String RUNNING_TEXT_COLOR = "running_text_color";
	/**
	 * Preference key under which sync stores the raw hotNewsItems string.
	 */
	private static final String BANNER_ITEM_IDS = "hotnews_items";
	
	public NewsService(Context context) throws SQLException {
		super(context, News.class);
	}

	/**
	 * Returns category ids 2 and 3 together, newest first, including plus-only rows. listPlusOnly
	 * and listPlusKnowledge split the same set by id.
	 */
	public List<News> listPlus() throws SQLException {
		QueryBuilder<News, Long> queryBuilder = getQueryBuilder();
		queryBuilder.where().in("cate_id", 2, 3);
		queryBuilder.orderBy("publish_date", false);
		return super.list(queryBuilder);
	}

	public List<News> listPlusOnly() throws SQLException {
		QueryBuilder<News, Long> queryBuilder = getQueryBuilder();
		queryBuilder.where().in("cate_id", 2);
		queryBuilder.orderBy("publish_date", false);
		return super.list(queryBuilder);
	}

	public List<News> listPlusKnowledge() throws SQLException {
		QueryBuilder<News, Long> queryBuilder = getQueryBuilder();
		queryBuilder.where().in("cate_id", 3);
		queryBuilder.orderBy("publish_date", false);
		return super.list(queryBuilder);
	}
    
    /**
     * Returns category 1 only. deleteOldNews prunes this list along with the lists for ids 2 and
     * 3.
     */
    public List<News> listFN() throws SQLException {
        QueryBuilder<News, Long> queryBuilder = getQueryBuilder();
        queryBuilder.where().in("cate_id", 1);
        queryBuilder.orderBy("publish_date", false);
        return super.list(queryBuilder);
    }

	/**
	 * Unlike the per-category lists, this one leaves out rows flagged plus-only, across ids 1 to
	 * 3.
	 */
	@Override
	public List<News> list() throws SQLException {
		QueryBuilder<News, Long> queryBuilder = getQueryBuilder();
		queryBuilder.where().in("cate_id", 1, 2, 3).and().eq("is_plus_only", false);
		queryBuilder.orderBy("publish_date", false);
		return super.list(queryBuilder);
	}
    
    /**
     * The alias is the URL path with .html removed and its first dash-separated part dropped. Path
     * "/123-some-title.html" becomes "/123-some-title", split[0] is "/123", so the alias is
     * "some-title". The alias goes into the query as is.
     */
    public void checkFNCacheWithLongLink(final Context context, String externalLink, final RequestListener listener) throws JSONException {
        URI uri = URI.create(externalLink);
        String aliasPart = uri.getPath().replace(".html", "");
        String[] split = aliasPart.split("-");
        // A path with no dash has no alias, and the listener gets null rather than an error.
        if (split.length < 2) {
            // Oops! Cannot understand this one!
            listener.onResponse(null);
            return;
        }
        aliasPart = aliasPart.replace(split[0] + "-", "");
        StringBuilder urlBuilder = new StringBuilder("https://cache.portal.example/index.php");
        urlBuilder.append("?alias=" + aliasPart);
        String url = urlBuilder.toString();
        WebService.getInstance().getClient().get(context, url, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only a status 200 body that carries article.introtext yields content. Any
                    // other shape reports null, and a field of the wrong type reports an error.
                    if (response.getInt("status") == 200) {
                        if (response.has("article")) {
                            JSONObject articleObj = response.getJSONObject("article");
                            if (articleObj.has("introtext")) {
                                JSONObject data = new JSONObject();
                                data.put("content", articleObj.getString("introtext"));
                                listener.onResponse(data);
                                return;
                            }
                        }
                    }
                    listener.onResponse(null);
                } catch (JSONException e) {
                    listener.onErrorRequest(e);
                }
            }

            @Override
            public void onFailure(
                    int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                listener.onErrorRequest(throwable);
            }

            @Override
            public void onFailure(
                    int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                listener.onErrorRequest(throwable);
            }
        });
    }
    
    /**
     * Prefers the locally stored row, so the alias can come from its external link. With no row,
     * the short link itself is fetched and its raw body is returned as content.
     */
    public void checkFNCacheWithShortLink(final Context context, String shortLink, final RequestListener listener) {
        try {
            QueryBuilder<News, Long> qb = getQueryBuilder();
            // Only external_link is read, which is the field checkFNCache splits to build the
            // alias.
            qb.selectColumns("external_link");
            qb.where().eq("short_link", shortLink);
            News news = super.get(qb);
            if (null != news) {
                checkFNCache(context, news, listener);
            }
            else {
                WebService.getInstance().getClient().get(
                        context, shortLink, null, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(
                                    int statusCode, Header[] headers, String responseString) {
                                try {
                                    JSONObject data = new JSONObject();
                                    data.put("content", responseString);
                                    listener.onResponse(data);
                                } catch (JSONException ex) {
                                    listener.onErrorRequest(ex);
                                }
                            }

                            @Override
                            public void onFailure(
                                    int statusCode, Header[] headers,
                                    String responseString, Throwable throwable) {
                                listener.onErrorRequest(throwable);
                            }
                        });
            }
        } catch (SQLException ex) {
            // A database failure is reported through the listener, so this method throws nothing
            // to its caller.
            listener.onErrorRequest(ex);
        }
    }
    
    public void checkFNCache(Context context, final News news, final RequestListener listener) {
        // Alias is the last path segment minus its leading part. For example,
        // "123-some-title.html" gives "some-title". A segment with no dash gives no alias, and the
        // listener gets an error, so callers fall back to the link.
        String[] segments = news.getExternalLink().split("/");
        String[] parts = segments[segments.length - 1].split("-");
        if (parts.length < 2) {
            listener.onErrorRequest(new IllegalArgumentException("No alias in " + news.getExternalLink()));
            return;
        }
        // Rejoins the parts after the first with dashes, so dashes inside the title survive.
        StringBuilder aliasBuilder = new StringBuilder(parts[1]);
        for (int i = 2; i < parts.length; i++)
            aliasBuilder.append("-").append(parts[i]);
        String localAlias = aliasBuilder.toString().replace(".html", "");
        RequestParams params = new RequestParams();
        params.put("alias", localAlias);
        // Sending the cached revision lets the service compare against it. With none, the request
        // carries only the alias.
        if (null != news.getInstantRevision())
            params.put("revision", news.getInstantRevision());
        
        WebService.getInstance().getClient().get(
                context,
                "https://cache.portal.example/index.php",
                params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        listener.onStartRequest();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject results) {
                        try {
                            int status = results.getInt("status");
                            if (status == 200) {
                                JSONObject article = results.getJSONObject("article");
                                // The article text and revision are replaced only when nothing is
                                // cached or the revision differs; otherwise the cached
                                // instantContent is returned. The change lives on the passed News
                                // object, and this method does not write it to the database.
                                if ((null == news.getInstantRevision())
                                        || (article.getInt("revision") != news.getInstantRevision()))
                                {
                                    news.setInstantContent(article.getString("introtext"));
                                    news.setInstantRevision(article.getInt("revision"));
                                }
                                JSONObject data = new JSONObject();
                                data.put("content", news.getInstantContent());
                                listener.onResponse(data);
                            } else {
                                // Any status other than 200 becomes an error carrying the
                                // service's error text.
                                listener.onErrorRequest(new IllegalArgumentException(results.getString("error")));
                            }
                        } catch (JSONException ex) {
                            listener.onErrorRequest(ex);
                        }
                    }

                    @Override
                    public void onFailure(
                            int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        listener.onErrorRequest(throwable);
                    }

                    @Override
                    public void onFailure(
                            int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        listener.onErrorRequest(throwable);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        super.onRetry(retryNo);
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure, pairing with the onStartRequest forwarded
                        // above.
                        listener.onFinishRequest();
                    }
                });
    }
    
	/**
	 * Incremental sync: lastItemsId and the version date read as "0" until a response stores them.
	 * The version date is URL-encoded before it goes into the query.
	 */
	public void sync(final Context context, final RequestListener listener) {
		String lastItemsId = getLastSync();		//Last News ID
		String url = "https://feeds.portal.example/index.php?option=com_obrss&task=feed&id=2&items=" + lastItemsId + "&version_date=" + Uri.encode(getLastVersionDate());
		
		WebService.getInstance().requestWithUrl(context, url, null, new RequestListener() {

			// One formatter serves every item in this response. A pubDate that does not match this
			// pattern throws ParseException, and the sync is reported as failed.
			final SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			
			@Override
			public void onStartRequest() {
				listener.onStartRequest();
			}

			@Override
			public void onResponse(JSONObject response) throws JSONException {
				// categories and banner are required. If either is missing, JSONException leaves
				// onResponse before anything is written.
				JSONArray categories = response.getJSONArray("categories");
                JSONObject banner = response.getJSONObject("banner");
                boolean isNeedReload = false;
				try {
					AuthorService authorService = new AuthorService(context);
					
					// Extract Banner information
                    if (banner.has("actionLink")) {
					    AdUtil.setBannerActionURL(banner.getString("actionLink"));
                    }
                    // Both banner fields are optional. Impression is set to enabled only for the
                    // value 1; any other value sets it disabled.
                    if (banner.has("impression")) {
                        AdUtil.setImpressionEnabled(banner.getInt("impression") == 1);
                    }
                    
                    for (int i = 0; i < categories.length(); i++)
					{
						JSONObject category = categories.getJSONObject(i);
						JSONArray items = category.getJSONArray("items");
						// Skip categories without items
						if (items.length() < 1) {
							continue;
						}

						{
							for (int j = 0; j < items.length(); j++) 
							{
								JSONObject item = items.getJSONObject(j);
								// Authors are created on first sight from author_id and
								// author_name, and are never updated here afterwards.
								Author author = authorService.get(item.getLong("author_id"));
								if (null == author) {
									author = new Author();
									author.setId(item.getLong("author_id"));
									author.setName(item.getString("author_name"));
									authorService.save(author);
								}
								long newsId = item.getLong("id");
								// Any item in the response, new or changed, makes the result ask
								// for a refresh.
								isNeedReload = true;
								News news = NewsService.this.get(newsId);
								boolean isNew = false;
								if (null == news)
								{
									isNew = true;
									news = new News();
									news.setId(newsId);
								}
								news.setAuthor(author);
								news.setCategoryId(item.getInt("catid"));
								news.setTitle(item.getString("title"));
								news.setDesc(item.getString("description"));
								news.setImageUrl(item.getString("image"));
								news.setLink(item.getString("link"));
								news.setExternalLink(item.getString("external_link"));
								news.setShortLink(item.getString("short_link"));
								// A new item is stored as not favourite; an update keeps the mark.
								if (isNew) {
									news.markFavorite(false);
								}
								news.setPlusOnly(item.optInt("is_plus_only", 0) == 1);
								news.setPublishDate(dateFormater.parse(item.getString("pubDate")));

                                // The link path overrides the feed's catid: "/knowledge/" forces 3
                                // and "/freshnewsplus/" forces 2. The first test wins when both
                                // appear, and other links keep catid.
                                if (news.getExternalLink().contains("/knowledge/")) {
                                    news.setCategoryId(3);
                                }
                                else if (news.getExternalLink().contains("/freshnewsplus/")) {
                                    news.setCategoryId(2);
                                }
                                // isNew, set by the lookup by id above, picks between inserting
                                // and updating the row.
                                if (isNew) {
                                    save(news);
                                }
                                else {
                                    update(news);
                                }
							}
						}
					}
					
					// Delete old News, keep only the latest news of each category.
					deleteOldNews();

					// Markers are stored only after every item is written. A failure above leaves
					// the old markers, so the next sync asks from the same point again. Items
					// already saved are then updated rather than inserted twice.
					String value = response.getString("lastItemsId");
					saveLastSync(value);
					
					// save last create date
					value = response.getString("lastCreated");
					saveLastVersionDate(value);
					
					// Save the IDs for Banner image(s)
					value = response.getString("hotNewsItems");
					saveHotNewsItems(value);
					
					// Process for Ads images
					AdsManager.getInstance().processAds(value);

					// hotNewsItems is "show;colour;ads stamp", e.g. "1;7;2021-03-01 18:00:00"
					// gives colour 7.
					String[] split = value.split(";");
					// When split[0] is "1", the body is stored with colour split[1]. Otherwise
					// null text and colour 0 are stored, replacing the earlier value.
					int color = 0;
					// Extract Running Text
					if (split[0].equals("1")) {
						value = response.getString("hotNewsBody");
						color = Integer.parseInt(split[1]);
					}
					else {
						value = null;
					}
					saveRunningText(value, color);
					
					JSONObject data = new JSONObject();
					// The result carries only NeedRefresh; the synced rows stay in the table for
					// the list methods.
					data.put("NeedRefresh", isNeedReload);
					listener.onResponse(data);
				}
				catch (SQLException | ParseException e) {
					// Database and date errors go to the listener, while JSONException propagates
					// out of onResponse to whatever invoked this listener.
					listener.onErrorRequest(e);
				}
			}

			@Override
			public void onErrorRequest(Throwable throwable) {
				listener.onErrorRequest(throwable);
			}

			@Override
			public void onFinishRequest() {
				listener.onFinishRequest();
			}
		});
		
	}
	
	/**
	 * Each list is newest first, so deleting from the end removes the oldest rows. The loop stops
	 * above index 80; for example, 85 rows loses indices 84 down to 81.
	 */
	private void deleteOldNews() throws SQLException {
		List<News> list = listFN();
        if (list.size() > 80) {
            for (int i = list.size() - 1; i > 80; i--) {
                delete(list.get(i));
            }
        }
		
		// Category 2 uses listPlusOnly, so each id is pruned on its own count.
		list = listPlusOnly();
		if (list.size() > 80) {
			for (int i = list.size() - 1; i > 80; i--) {
				delete(list.get(i));
			}
		}
		
		list = listPlusKnowledge();
		if (list.size() > 80) {
			for (int i = list.size() - 1; i > 80; i--) {
				delete(list.get(i));
			}
		}
	}
	
	private String getLastVersionDate() {
		return PreferencesUtils.getInstance().getString("versionDate", "0");
	}
	
	private void saveLastVersionDate(String versionDate) {
		PreferencesUtils.getInstance().putString("versionDate", versionDate);
	}
	
	private String getLastSync() {
		return PreferencesUtils.getInstance().getString("lastItemsId", "0");
	}
	
	private void saveLastSync(String lastItemsId) {
		PreferencesUtils.getInstance().putString("lastItemsId", lastItemsId);
	}

	private void saveHotNewsItems(String hotNewsItems) {
		PreferencesUtils.getInstance().putString(BANNER_ITEM_IDS, hotNewsItems);
	}
	
    /**
     * Reads the text that saveRunningText stored at the last sync.
     */
    public String getRunningText() {
        return PreferencesUtils.getInstance().getString(RUNNING_TEXT);
    }
    
    public int getRunningColor() {
        return PreferencesUtils.getInstance().getInt(RUNNING_TEXT_COLOR);
    }
	/**
	 * Text and colour are written as a pair at each sync, so the colour always belongs to the
	 * stored text.
	 */
	private void saveRunningText(String runningText, int color) {
		PreferencesUtils preferences = PreferencesUtils.getInstance();
		preferences.putString(RUNNING_TEXT, runningText);
		preferences.putInt(RUNNING_TEXT_COLOR, color);
	}
}
