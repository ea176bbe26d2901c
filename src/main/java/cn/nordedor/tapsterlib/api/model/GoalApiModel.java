/*
 * Response for a goal submission; only result is read.
 */
package cn.nordedor.tapsterlib.api.model;

public class GoalApiModel extends BaseApiModel {
}
