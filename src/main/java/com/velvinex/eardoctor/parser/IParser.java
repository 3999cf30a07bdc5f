package com.velvinex.eardoctor.parser;

import java.io.InputStream;

/**
 *
 * 解析器
 *
 */
public interface IParser {

	/**
	 * 解析
	 * 
	 * @param _in
	 */
	Object parse(InputStream _in);

}
