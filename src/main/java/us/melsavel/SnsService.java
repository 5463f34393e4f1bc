/*
 * Share targets; SnsPostTask matches checkedMap keys against their toString names.
 */
package us.melsavel;

enum SnsService {
	FACEBOOK, MIXI, LINE, RENREN, WEIBO;
}
