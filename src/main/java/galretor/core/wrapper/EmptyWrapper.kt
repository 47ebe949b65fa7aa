/*
 * A list placeholder with default text and a height in dp, which MarketAdapter uses as a minimum
 * height.
 */
package galretor.core.wrapper

class EmptyWrapper(val text: String = "暂无数据", val height: Int = 0)
