/*
 * Turns text typed for drawing input into numbers. analysis checks the comma count and evaluates
 * one or two comma-separated arithmetic expressions, converting each to postfix with an operator
 * stack (cmp supplies precedence) and evaluating it in result and cal. It keeps a leading '@' or
 * '∠' and returns "" for any input it rejects. getTheCoord then reads "x,y", "@dx,dy" or
 * "∠angle,length" against the last tool point held by MdrawLib. The static Pattern and Matcher
 * fields are reassigned on each call and shared by every caller.
 */
package com.Tormevex.model;

import com.TalleRio.Lib.MdrawLib;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FactoryOper
{
	private static final String m_const_op1[]={
		"+",
		"*",
		};
	private static final String m_const_op2[]={
		"-",
		"/",
		};
	/**
	 * In Java this whole pattern is one character class repeated, so matches() accepts text made
	 * only of digits, '.', '+', '-', '*', '/', brackets, '?', commas and whitespace.
	 */
	private static String STRPAT = "[([\\-]?[0-9]+\\.?[0-9])*,\\s[\\+\\-\\*\\/]?]*$";
	/**
	 * Matches text made only of characters in the CJK Unified Ideographs range, including the
	 * empty string.
	 */
	private static String STRCH = "^[\u4e00-\u9fa5]*$";
	private static Pattern m_pat;
	private static Matcher m_mat;
	
	/**
	 * 判断字符串是否全部由中文字符组成，是则返回空串，否则原样返回
	 */
	public static String judgeChinese(String tmp){
		m_pat = Pattern.compile(STRCH);
		m_mat = m_pat.matcher(tmp);
		boolean bl = m_mat.matches();
		if(bl){      //如果bl为真说明字符串全为中文字符（或为空）
			return "";
		}
		else{
			return tmp;
		}
	}
	
	public static double[] getTheCoord(String msg){
          
		double[] result = new double[2];
		int douhao = msg.indexOf(',');
		// msg must be non-empty and contain a comma; otherwise charAt or substring throws.
		char ch = msg.charAt(0);
		if(ch == '@' || ch == '\u2220'){              //判断是否为@或者是为角度，如果有那么就截取长度或角度值
			result[0] = Double.valueOf(msg.substring(1,douhao));
		}else{
			result[0] = Double.valueOf(msg.substring(0,douhao));
		}
		result[1] = Double.valueOf(msg.substring(douhao+1));
		
		int size = MdrawLib.mdrawGetToolPtlistSize();     //工具点列表中的点数
		switch(ch){//相对坐标（@X,Y）还是按角度值（∠角度,长度）
		case '\u2220':{
			// With no tool point yet, an angle input is returned as its raw angle and length pair.
			if(size != 0){
			double[] tmp = MdrawLib.mdrawGetToolPts();//首先得到当前点值
			// The tool points are a flat x,y array, so the last point is its final pair.
			double bx = tmp[size*2-2];
			double by = tmp[size*2-1];
			// 返回新点。lon为距离，angrad为角度 。
			result = MdrawLib.mdrawGetNewPtByLenAng(bx, by,
					result[1], result[0]/180d*Math.PI);
			}
		}
			break;
		case '@':{
			// The caller gets null rather than coordinates when a relative point has no base
			// point.
			if(size == 0)    //当@时，如果是第一个点则返回null
				result = null;
			else{
			double[] tmp = MdrawLib.mdrawGetToolPts();
			// Offsets are added to the last point: "@3,4" with last point (10,20) gives (13,24).
			result[0] += tmp[size*2-2];
			result[1] += tmp[size*2-1];
			}
		}
			break;
		default:   //直接用绝对坐标
			break;
		}
		return result;
	}
	/**
	 * 获取对应的长度或角度
	 */
	public static double getAngleOrLen(String msg){
		double value;
		if(msg.charAt(0) == '\u2220'){
			value = Double.valueOf(msg.substring(1));
		}else{
			value = Double.valueOf(msg);
		}
		return value;
	}
	
	public static String analysis(String str)
	{
		StringBuffer result = new StringBuffer();
		char ch;
		int count;    //字符串长度
		int cur = 0;  //记录当前数字的起始位
		String fu;    //记录当前字符
		Stack<String> houzhui = new Stack<String>();   //生成一个后缀表达式用
		Stack<String> op = new Stack<String>();        //运算符栈
		int comc = commaCount(str);
		int _i = 0;
		// commaCount returns 2 for more than one comma and for a trailing comma, so both are
		// rejected.
		if(comc<=1){//首先判断逗号个数不能大于1
			
			ch = str.charAt(0);
			if(ch=='\u2220'||ch=='@'){//遇到此类符号直接跳过，角度、@
				// "@" needs both offsets, so "@5" with no comma yields "".
				if(ch=='@'&&comc==0){
					return "";
					}
				cur = 1;
				_i = 1;
				// The prefix is kept in the output so getTheCoord can still tell relative or angle
				// input.
				result.append(str.charAt(0));
				}
			count = str.length();
			
			// Runs once per segment; comc is decremented at the end of each pass.
			while(comc>=0){//每次处理逗号分隔的一段表达式
			// The label lets the ',' case leave the for loop with _i and cur already past the
			// comma, so the next pass continues there.
			scan:
			for(; _i<count; _i++){
			
				ch = str.charAt(_i);
				
				switch(ch)
				{
				case '(':
					op.add("(");
					cur = _i+1;
					break;
				case ')':
					//把前括号与后括号中间的字符放到后缀表达式中
					fu = str.substring(cur,_i);
					if(!(fu.equals("")||fu.equals(")")))
						houzhui.add(fu);
					while(op.size()!=0)   //弹出运算符，直到与之配对的(
					{
						String tmp_ch = op.pop();  //在operator栈中一一弹出放入后缀表达式
						if(tmp_ch.equals("("))//遇到(即停，(不加到后缀表达式中
							break;
						houzhui.add(tmp_ch);
					}
					cur = _i+1;
					break;
				case '+':
				case '-':   //处理-减号出现在特殊位置的情况
				case '*':
				case '/':
					// A '-' at the start or after '∠', '@', '(' or ',' is a sign, so it is skipped
					// and stays in the number; "-2,5" yields the operand "-2".
					if(ch=='-'){//当遇上-字符时，首先判断它是否是一个负号而不是减号
						if(_i==0)//当为字符串第一个字符时（如1,-2,1）
							continue;
						char tch = str.charAt(_i-1);
						if(tch=='\u2220'||tch=='@'||tch=='('||tch==','){//当前字符为一个负号
							continue;
						}
					}
					fu = "" + ch;
					String num = str.substring(cur,_i);
					if(!num.equals("")){//运算符连续出现时num为空
						houzhui.add(num);
					}
					cur = _i+1;
					if(op.size()==0)//当前栈中为空
						op.add(fu);
					else{   //否则比较栈顶符号与当前符号的优先级
						// Equal or higher precedence on the stack pops first, giving left-to-right
						// order: "8-3-2" becomes 8 3 - 2 -, which evaluates to 3.
						if(cmp(op.peek(),fu))   //peek查看栈顶，pop取出栈顶
						{
							while(op.size()!=0&&cmp(op.peek(),fu))
							{
								houzhui.add(op.pop());
							}
							op.add(fu);
						}
						else
						{
							op.add(fu);
						}
					}
					break;
				case ',':
					//逗号处结束当前一段，跳出去计算
					if(cur!=_i)
						houzhui.add(str.substring(cur,_i));
					_i++;
					cur = _i;
					break scan;
				}
			}
			// Only the final segment reaches the end of the string with a number still pending;
			// earlier segments push theirs at the comma.
			if(comc==0){//最后一段表达式剩余的数字
				if(cur<count)
					houzhui.add(str.substring(cur));
			}
			while(op.size()!=0)   //在这里剩余的符号被压到houzhui的末尾
			{
				String tp = op.pop();
				if(!tp.equals("("))
					houzhui.add(tp);
			}
			//验证houzhui中的字符串是否有问题
			m_pat = Pattern.compile(STRPAT);
			// The brackets of Stack.toString are stripped before matching, e.g. "[8, 3, -]" is
			// checked as "8, 3, -".
			String hztmp = houzhui.toString();
			m_mat = m_pat.matcher(hztmp.substring(1, hztmp.length()-1));
			boolean bl = m_mat.matches();  //如果bl为真那么说明含有正确的表达式，否则忽略
			if(!bl)  
				return "";
			
			String str_result = result(houzhui);          //到了这才开始计算   返回值是一个String
			if(str_result.equals(""))
				return "";
			
			houzhui.clear();
			op.clear();
			
			result.append(str_result);
			// With two segments, the first pass brings comc to 0 and appends the comma; the next
			// pass brings it to -1 and ends the loop. "3+1,2*2" gives "4.0,4.0".
			if(--comc == 0){//还有下一段表达式，用逗号分隔
				result.append(',');
			}
			}

			return result.toString();
		}
		else{
			return "";
		}
	}
	
	/**
	 *   比较字符串 1:+ -    2:* / 中显示哪个优先级较高--则优先弹出至houZhuiBds中去
	 */           
	private static boolean cmp(String pop, String op)
	{
		// + and - rank 0, * and / rank 1, anything else -1, so a "(" on the stack never ranks
		// above an operator and stops popping.
		int popRank = -1,opRank = -1;
		
		for(int i=0; i<2; i++)
		{
			if(m_const_op1[i].equals(pop) || m_const_op2[i].equals(pop))
				popRank = i;
			if(m_const_op1[i].equals(op) || m_const_op2[i].equals(op))
				opRank = i;
		}
		
		if(popRank>=opRank)
			return true;
		else
			return false;
	}
	
	
	private static int commaCount(String str){//统计逗号个数
		int dc = 0;
		int count = str.length();
		char ch;
		
		// A trailing comma leaves the second segment empty, so it counts as too many commas.
		if(str.charAt(count-1) == ','){//末尾为逗号时按逗号过多处理
			return 2;
		}
		
		for(int k=0; k<count; k++){
			ch = str.charAt(k);
			if(ch == ','){
				dc++;
				if(dc > 1){
					return 2;
				}
			}
		}
		return dc;
	}
	
	
	private static String result(Stack<String> src)
	{//         计算后缀表达式
		String num1;
		String num2;
		
		Stack<String> rs = new Stack<String>();
		// Reversing puts the earliest postfix item on top of rs; src is then reused as the operand
		// stack.
		while(src.size()!=0)
			rs.add(src.pop());   //相比较src中内容是reverse的
		
		while(rs.size()!=0)
		{
			if(rs.peek().equals("+")||rs.peek().equals("-")||rs.peek().equals("*")||rs.peek().equals("/"))
			{
				num2 = src.pop();//取出2个数字
				num1 = src.pop();
				String tmp = cal(num1,num2,rs.pop());//将rs中的运算符取出
				src.add(tmp);
			}          
			else if(rs.peek().equals("."))
				return "";
			else
				src.add(rs.pop());//将rs中的非运算符放到src中去
		}
		
		// More than one operand left means the postfix held too few operators, so the segment is
		// rejected.
		if(src.size()>=2)
			return "";
		else 
			return src.pop();
	}
	
	
	private static String cal(String num1, String num2, String op)
	{
		String str = null;
		
		switch(op.charAt(0))
		{
			case '+':
				// Results use Double's string form, so integers come back as e.g. "4.0".
				str =""+(Double.valueOf(num1)+Double.valueOf(num2));
				break;
			case '*':
				str = ""+(Double.valueOf(num1)*Double.valueOf(num2));
				break;
			case '-':
				str = ""+(Double.valueOf(num1)-Double.valueOf(num2));
				break;
			case '/':
				// Division by zero yields "", which makes analysis return "" for the whole input.
				if(Double.valueOf(num2)==0){
					return "";
				}else{
				str = ""+(Double.valueOf(num1)/Double.valueOf(num2));
				}
				break;
		}
		
		return str;
	}
	
}
