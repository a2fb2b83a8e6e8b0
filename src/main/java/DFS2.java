/*
 * Finds a walkable route for a sprite box from a start point to an end point on a grid whose step
 * is nodeSize. Each round takes the open node with the lowest f = g + h, where g counts steps and
 * h is the Manhattan distance scaled by 1. It expands 4 or 8 neighbours, each tested against
 * searchArea and the map's block boxes. The static exe methods build a fresh instance per call, so
 * the open and closed lists start empty. time1 and time2 accumulate expansion and list-update time
 * for drawDebug.
 */
import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;

//寻路：每次从openList中取f值最小的节点展开
public class DFS2 {
	
	public static void drawDebug(Graphics g){
		g.setColor(0xffffff);
		g.drawString(time1+"", 0, 0,  Graphics.TOP|Graphics.LEFT);
		g.drawString(time2+"", 0, Tools.FONT_ROW_SPACE,  Graphics.TOP|Graphics.LEFT);
		g.drawString(time3+"", 0, Tools.FONT_ROW_SPACE*2,  Graphics.TOP|Graphics.LEFT);
	}
	
	private static long time1, time2, time3;
	
	//节点
	class Node{
		/**
		 * f orders open nodes; g is steps from the start, since each step costs spendG = 1.
		 */
		private short f;
		private short g;		//消耗
		private short h;		//到终点的预估消耗
		private static final byte spendG=1;
		private static final byte spendH=1;
		private Node father;
		private short x, y;

		public Node(int x,int y){
			this.x=(short) x;
			this.y=(short) y;
		}

		//设置父节点（从起点开始到此节点的上一步节点）
		//并计算g,h,f（消耗）
		public void setFatherAndConsume(Node father,int endX,int endY){
			this.father=father;
			int father_g=0;
			if(father!=null)
				father_g=father.g;
			//g消耗，父节点的g+到这里一步的消耗
			this.g=(short) (father_g+spendG);
			//h消耗，到终点的预估（往往小于实际消耗）
			this.h=(short) ((Math.abs(x-endX)+Math.abs(y-endY))*spendH);
			// E.g. a node 2 steps from start with end 16 px right and 8 px up gets g=2, h=24,
			// f=26.
			this.f=(short) (this.g+this.h);
		}
	}

	//开放列表（待检查节点）
	private Node[] openNodeArr;

	//已经访问过的列表
	private Node[] closeNodeArr;

	//起始节点
	private Node startNode;

	//终点节点
	private Node endNode;

	//节点大小
	private short nodeSize;

	private DFS2() {}
	
	/**
	 * Box arrays hold groups of four shorts {x, y, w, h}. Returns null on any failed precheck or
	 * when no route exists; otherwise it returns one row per step {x, y, nodeSize, nodeSize,
	 * spriteW, spriteH}, ordered from start to end.
	 */
	private short[][] getPath(int startX, int startY, int endX, int endY, int speed, short[] spriteBlock, short[] mapBlock, short[] searchArea, boolean allDirSearch){
		short[][] path = null;
		
		if(spriteBlock == null){
			System.out.println("精灵碰撞框为空，无法寻路！");
			return path;
		}
		if(searchArea == null){
			System.out.println("搜索范围为空，无法寻路！");
			return path;
		}

		//检查起点和终点是否在searchArea范围内
		if(startX<=searchArea[0] || startY<=searchArea[1] || startX>=(searchArea[0]+searchArea[2]) || startY>=(searchArea[1]+searchArea[3])){
			System.out.println("精灵在搜索范围之外，无法寻路！");
			return path;
		}
		if(endX<=searchArea[0] || endY<=searchArea[1] || endX>=(searchArea[0]+searchArea[2]) || endY>=(searchArea[1]+searchArea[3])){
			System.out.println("终点在搜索范围之外，无法寻路！");
			return path;
		}
		
		//检查起点和终点是否阻塞
		short[] startB = getBlockBySpriteBlock(startX, startY, spriteBlock);
		if(checkBlocks(startB, mapBlock)){
			System.out.println("始节点不可用，无法寻路");
			return path;
		}
		short[] endB = getBlockBySpriteBlock(endX, endY, spriteBlock);
		if(checkBlocks(endB, mapBlock)){
			System.out.println("终节点不可用，无法寻路");
			return path;
		}
		
		if(startX == endX && startY == endY){
			System.out.println("起点与终点相同，不需要寻路");
			return path;
		}

		time1 = 0;
		time2 = 0;
		
		//确定节点大小，如果speed存在则以speed为准
		if(speed > 0)
			nodeSize = (short) speed;
		else
			nodeSize = (short) Math.max(spriteBlock[2], spriteBlock[3]);
		
		//创建起点和终点
		startNode=new Node(startX, startY);
		endNode=new Node(endX, endY);
		startNode.setFatherAndConsume(null, endX, endY);

		//添加起点到openList
		openNodeArr = addNodeToArr(openNodeArr, startNode);
		
		boolean run = true;
		while(run){
			//从openList中找到f最小的点g
			Node g = getBestNode();
			if(g == null){
				System.out.println("无法到达");
				run = false;
				continue;
			}

			//终点落在当前节点范围内
			if(Tools.checkBoxInter(endX, endY, 1, 1, g.x-nodeSize/2, g.y-nodeSize/2, nodeSize, nodeSize)){
				Node[] pathNode = null;
				//先算终点
				pathNode = addNodeToArr(pathNode, endNode);
				//沿父节点回溯（不含起点）
				while(g.father!=null){
					pathNode = addNodeToArr(pathNode, g);
					g = g.father;
				}
				//返回路径

				int[] sizes = new int[]{pathNode.length, 6};
				path = (short[][]) Array.newInstance(short.class, sizes);
				for(int i=0; i<pathNode.length; i++){
					path[i][0] = pathNode[pathNode.length-i-1].x;
					path[i][1] = pathNode[pathNode.length-i-1].y;
					path[i][2] = nodeSize;
					path[i][3] = nodeSize;
					path[i][4] = spriteBlock[2];
					path[i][5] = spriteBlock[3];
				}
				System.out.println("找到路径");
				run = false;
				continue;
			}
				
			long s1 = System.currentTimeMillis();
			searchNode(g, g.x, g.y-nodeSize, spriteBlock, mapBlock, searchArea);	//上
			searchNode(g, g.x, g.y+nodeSize, spriteBlock, mapBlock, searchArea);	//下
			searchNode(g, g.x-nodeSize, g.y, spriteBlock, mapBlock, searchArea);	//左
			searchNode(g, g.x+nodeSize, g.y, spriteBlock, mapBlock, searchArea);	//右
			if(allDirSearch){
				searchNode(g, g.x-nodeSize, g.y-nodeSize, spriteBlock, mapBlock, searchArea);	//左上
				searchNode(g, g.x+nodeSize, g.y-nodeSize, spriteBlock, mapBlock, searchArea);	//右上
				searchNode(g, g.x-nodeSize, g.y+nodeSize, spriteBlock, mapBlock, searchArea);	//左下
				searchNode(g, g.x+nodeSize, g.y+nodeSize, spriteBlock, mapBlock, searchArea);	//右下
			}
			long s2 = System.currentTimeMillis();

			// The expanded node moves from open to closed so it is neither picked nor revisited.
			closeNodeArr = addNodeToArr(closeNodeArr, g);
			openNodeArr = removeNodeFromArr(openNodeArr, g);
			long s3 = System.currentTimeMillis();
			time1 += (s2-s1);
			time2 += (s3-s2);
		}

		return path;
	}
	
	//获得最佳节点（从openList中）
	private Node getBestNode(){
		Node best = null;
		// Ties keep the earliest-added node, since only a strictly smaller f replaces the best.
		short bestF = 9999;
		for(int i=0; openNodeArr!=null && i<openNodeArr.length; i++){
			Node b = openNodeArr[i];
			if(b.f<bestF){
				best = b;
				bestF = b.f;
			}
		}
		return best;
	}
	

	//计算父节点father的指定方向的子节点消耗并记录
	private void searchNode(Node father, int x, int y, short[] spriteBlock, short[] mapBlock, short[] searchArea){
		
		// Coordinates already in either list are skipped, so a node keeps the father and g it was
		// first given.
		for(int i=0; openNodeArr!=null && i<openNodeArr.length; i++){
			if(this.openNodeArr[i].x==x && this.openNodeArr[i].y==y){
				return;
			}
		}

		for(int i=0; closeNodeArr!=null && i<closeNodeArr.length; i++){
			if(this.closeNodeArr[i].x==x && this.closeNodeArr[i].y==y){
				return;
			}

		}

		//创建x，y的节点，消耗由父节点算来
		Node node=new Node(x,y);
		node.setFatherAndConsume(father, endNode.x, endNode.y);

		//在搜索范围内且不阻塞，则加入openList
		if(checkPointBlocks(x, y, searchArea) && !checkBlocks(getBlockBySpriteBlock(x, y, spriteBlock), mapBlock))
			this.openNodeArr=addNodeToArr(this.openNodeArr, node);
		//否则视为阻塞点，加入closeList
		else
			this.closeNodeArr=addNodeToArr(closeNodeArr, node);

	}
	
	/**
	 * Tests the point against the box as a zero-size box at (x, y).
	 */
	private static boolean checkPointBlocks(int x, int y, short[] box){
		short[] pointBox = new short[4];
		pointBox[0] = (short) x;
		pointBox[1] = (short) y;
		return checkBlocks(pointBox, box);
	}
	
	/**
	 * True if any box in box1 overlaps any box in box2; a null array means no overlap.
	 */
	private static boolean checkBlocks(short[] box1, short[] box2) {
		boolean result = false;
		if(box1 == null || box2 == null)
			return result;
		
		for (int i = 0; i < box1.length - 3; i+=4) {
			for (int j = 0; j < box2.length - 3; j+=4) {
				if (Tools.checkBoxInter(box1[i], box1[i+1], box1[i+2], box1[i+3], 
						box2[j], box2[j+1], box2[j+2], box2[j+3])) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Centres the sprite's width and height on (x, y).
	 */
	private short[] getBlockBySpriteBlock(int x, int y, short[] spriteBlock){
		short startX = (short) (x - spriteBlock[2]/2);
		short startY = (short) (y - spriteBlock[3]/2);
		return new short[]{startX, startY, spriteBlock[2], spriteBlock[3]};
	}
	
	//添加Node到Arr
	private Node[] addNodeToArr(Node[] nodeArr, Node node){
		Node[] tmp = null;
		if(nodeArr == null)
			tmp = new Node[]{node};
		else{
			tmp = new Node[nodeArr.length+1];
			System.arraycopy(nodeArr, 0, tmp, 0, nodeArr.length);
			tmp[tmp.length-1] = node;
		}
		return tmp;
	}
	
	//从Arr中移除Node
	private Node[] removeNodeFromArr(Node[] nodeArr, Node node){
		// A one-element list becomes null without matching, which getBestNode reads as empty.
		if(nodeArr == null || nodeArr.length==1)
			return null;

		short index = -1;
		for(short i=0; i<nodeArr.length; i++){
			if(nodeArr[i].x == node.x && nodeArr[i].y == node.y){
				index = i;
				break;
			}
		}
		if(index<0)
			return nodeArr;
		// Shifts later entries left in place, then copies all but the last slot into a shorter
		// array.
		for(int i=index; i<nodeArr.length-1; i++){
			nodeArr[i] = nodeArr[i+1];
		}
		Node[] tmp = new Node[nodeArr.length-1];
		System.arraycopy(nodeArr, 0, tmp, 0, nodeArr.length-1);
		nodeArr = tmp;
		return nodeArr;
	}


	/**
	 * A fresh DFS2 per call keeps the search lists separate between calls. The overload below
	 * passes speed 0, so the grid step becomes the larger sprite dimension.
	 */
	public static short[][] exe(int startX, int startY, int endX, int endY,	int speed, short[] spriteBlock, short[] mapBlock, short[] searchArea, boolean allDirSearch) {
		return new DFS2().getPath(startX, startY, endX, endY, speed, spriteBlock, mapBlock, searchArea, allDirSearch);
	}
	
	public static short[][] exe(int startX, int startY, int endX, int endY,	short[] spriteBlock, short[] mapBlock, short[] searchArea, boolean allDirSearch) {
		return new DFS2().getPath(startX, startY, endX, endY, 0, spriteBlock, mapBlock, searchArea, allDirSearch);
	}

}
