import java.util.Vector;

// This file shows part of the Game class: scene loading, which covers roles, enemies, boxes and team placement, plus scene data setup and resource cleanup when leaving a scene.
// Members used here but declared elsewhere in the class:
//   public void start()
//   private void stopAllNpcAutoWalk()
//   public void changeBody(int x, int y, int dir)
public final class Game
{
	static boolean inTaroma = false;
	static boolean inSky = false;
	static boolean inSpecialScene = false;//是否在触龙神
	/**
	 * Scene numbers treated as special scenes.
	 */
	static short[]  specialSceneArr = {26,63,65};//触龙神场景
	/**
	 * Leader position and direction recorded before entering a special scene, restored on leaving
	 * it.
	 */
	static short x_beforeGoToSpecialScene = 0;
	static short y_beforeGoToSpecialScene = 0;
	static short dir_beforeGoToSpecialScene =0;
	/**
	 * Set before the change into a special scene, then turned into inSpecialScene on the next team
	 * load.
	 */
	static boolean isGoToSpecialScene = false;//是否是要触龙神
	static short[][] firstRolePosDir = null;//场景初始话角色位置的连接数据
	static byte nextRolePos = 0;

	Map map ;
	byte gameState ;
	SpriteLayer spriteLayer ;
	int sceneBgCor ;	
	boolean notLoadPlayPosition;
	
	Chat chatBoard;
	SystemPan systemPan;
	Battle battle ;
	/**
	 * Builds the scene's sprite list in a fixed order: team roles first, then scene roles from
	 * /bin/s<scene>r.txt, then enemy-area sprites from enemyarea.txt. It returns null rather than
	 * an empty array when nothing is added.
	 */
	private MySprite[] loadSceneRoles()
	{
		Vector vc = new Vector();
		vc = loadTeamRoles(vc);
		String str = Tools.readUTFFile("/bin/s"+GameData.sceneNum+"r.txt");
		short[] roles = Tools.getShortArrProperty(str,"roles");
		for(byte i = 0;roles!=null&&i<roles.length;i++){
			String roleDef = Tools.getSubString(str,"role"+roles[i]+":","role"+roles[i]+"End");
			if(roleDef==null) continue;

			short id = 0;
			boolean loadRole = false;
			short[] rolePos = null;//当前场景出现的位置 0 x坐标 1 y坐标 2 方向
			byte[] walk = new byte[1];walk[0]=-1;//0-不动，1-行走，后面为速度
			byte autoPlay = (byte)0;//roleName引用的角色 缺省为0,为1时标识引用的角色行走必须自动播放（多次出现多动可能是再最后一次时播放）
			short[] range = null;
			id = roles[i];
			byte groupAmount = Tools.getByteProperty(roleDef,"amount");
			String groupDef = null;
			boolean allowAdd = false;
			//第一轮判断，满足当前阶段并有相关前置事件
			boolean curPhaseHave = false;
			byte j = 0;
			for(;j<groupAmount;j++){
				curPhaseHave = true;
				groupDef = Tools.getSubString(roleDef,"group"+(j+1)+":","group"+(j+1)+"End");
				if(groupDef==null) continue;
				short[] phase = EventManager.getShortArrPropertyEx(groupDef,"phase");
				if(phase!=null&&phase.length==1&&phase[0]==0){
					phase = null;
				}
				if(phase==null){
					curPhaseHave = false;
					continue;
				}
			    if(!Tools.intArrContain(phase,GameData.phase)){
					curPhaseHave = false;
					continue;
				}
			    int[] preEvent = Tools.getIntArrProperty(groupDef,"preEvent");
			    if(preEvent!=null&&preEvent.length==1&&preEvent[0]==0){
			    	preEvent = null;
			    }
			    if(preEvent!=null){
				    for(int k=0;k<preEvent.length;k++){
				    	// A positive preEvent id must already be finished, and a negative id must
				    	// not be. A single 0 means no condition. The same rule is used for enemies
				    	// and boxes.
				    	if(preEvent[k]>0&&!Tools.intArrContain(GameData.finishedEvent,preEvent[k])){
				    		curPhaseHave = false;
							break;
				    	}
				    	if(preEvent[k]<0&&Tools.intArrContain(GameData.finishedEvent,-preEvent[k])){
				    		curPhaseHave = false;
							break;
				    	}
				    }
			    }
			    if(curPhaseHave)
			    	break;
			}
			
			//第二轮判断，还没找到并满足没有阶段相关前置事件
			if(!curPhaseHave){
				for(j=0;j<groupAmount;j++){
					allowAdd = true;
					groupDef = Tools.getSubString(roleDef,"group"+(j+1)+":","group"+(j+1)+"End");
					if(groupDef==null) continue;
					short[] phase = EventManager.getShortArrPropertyEx(groupDef,"phase");
					if(phase!=null&&phase.length==1&&phase[0]==0){
						phase = null;
					}
					if(phase!=null){
						allowAdd = false;
						continue;
					}
				    int[] preEvent = Tools.getIntArrProperty(groupDef,"preEvent");
				    if(preEvent!=null&&preEvent.length==1&&preEvent[0]==0){
				    	preEvent = null;
				    }
				    if(preEvent!=null){
					    for(int k=0;k<preEvent.length;k++){
					    	if(preEvent[k]>0&&!Tools.intArrContain(GameData.finishedEvent,preEvent[k])){
					    		allowAdd = false;
								break;
					    	}
					    	if(preEvent[k]<0&&Tools.intArrContain(GameData.finishedEvent,-preEvent[k])){
					    		allowAdd = false;
								break;
					    	}
					    }
				    }
				    if(allowAdd)
				    	break;
				}
			}else{
				allowAdd = true;
			}
			// groupDef is still the last group examined, so a role loads only when the chosen
			// group's text was actually found.
			if(allowAdd&&groupDef!=null){
				loadRole = true;
				rolePos = Tools.getShortArrProperty(groupDef,"pos");

				byte[] walk1 = Tools.getByteArrProperty(groupDef,"walk");
				if(walk1!=null)
					walk = walk1;
				
				autoPlay = Tools.getByteProperty(roleDef, "autoPlay");
				range = Tools.getShortArrProperty(roleDef,"range");
			}
			
			// Roles already in the team, and bosses already killed, are never placed as scene
			// copies.
			if(loadRole&&!Tools.intArrContain(GameData.teamIds,id)&&!Tools.intArrContain(GameData.killedBossRoleId,id)){
				short i2 = GameData.getRoleNumberIndex(id);
				if(i2>=0){
					String body = GameData.roleBodys[i2];
					if(body!=null){
						MySprite role ;
						// A body ending in ".av" is an animation, and anything else is a static
						// image. A bare file name with no "/" is looked up under /role/.
						if(body.toLowerCase().endsWith(".av")){
							Animate ani = new Animate();
							if(body!=null&&body.indexOf("/")<0)
								ani.readFile("/role/"+body,"pics",0);
							else
								ani.readFile(body,"pics",0);
							
							role = new MySprite(ani);
						}else{
							if(body!=null&&body.indexOf("/")<0)
								body = "/role/"+body;
							role = new MySprite(Pool.getImageFromPool(body,0),body);
						}
						role.id = id;
						role.layerType = 1;
						role.spriteType = 2;
						role.name = GameData.roleNames[i2];
						// pos must supply x, y and direction in that order.
						role.setPosition(rolePos[0],rolePos[1]);
						role.changeDirect(rolePos[2]);
						// walk[0]==1 lets the role wander inside range. walk[1], when present,
						// overrides the default speed of 2.
						if(walk[0]==1){
							role.canMove = true;
							role.range = range;
						}else{
							role.canMove = false;
						}
						role.autoPlay = autoPlay == 1;
						
						// Only the first spriteAct entry whose [0] matches this role's id sets its
						// action.
						for(int j2 = 0; GameData.spriteAct != null && j2 < GameData.spriteAct.length; j2++) {
							if(GameData.spriteAct[j2] != null && GameData.spriteAct[j2][0] == id) {
								role.ani.setAct(GameData.spriteAct[j2][1]);
								break;
							}
						}
						
						role.speed = 2;
						if(walk.length>1)  role.speed = walk[1];
						role.canCrossBlock = false;
						vc.addElement(role);
					}
				}
			}
		}
		//Enemy
		str = Tools.readUTFFile("/bin/enemyarea.txt");
		String[][] ss = Tools.getStrLineArrEx2(str,"scene"+GameData.sceneNum+":","scene"+GameData.sceneNum+"End",null,"\t");
		for(byte i = 0;ss!=null&&i<ss.length;i++){
			byte bt = Tools.str2byte(ss[i][0]);
			byte bt2 = Tools.str2byte(ss[i][1]);
			short[] eType = Tools.splitStrToShortArr(ss[i][2],",");
			short[] rnd = Tools.splitStrToShortArr(ss[i][3],",");
			if(rnd!=null&&rnd.length==1&&rnd[0]==0){
				rnd = null;
			}
			short[] rng = Tools.splitStrToShortArr(ss[i][4],",");
			// Rows with type 0 are not sprites. They are appended to scene-wide random-encounter
			// tables, which this method adds to but never resets.
			if(bt==0){
				sceneEnemys = Tools.addToShortArr2(sceneEnemys,eType);
				sceneEnemyRnd = Tools.addToShortArr2(sceneEnemyRnd,rnd);
				sceneEnemyArea = Tools.addToShortArr2(sceneEnemyArea,rng);
			}else{
				String resP = null;
				// Only appearances 1 to 4 map to an animation; any other value skips the row.
				if(bt2==1)
					resP = "/av/mae01.av";
				else if(bt2==2)
					resP = "/av/mae02.av";
				else if(bt2==3)
					resP = "/av/mae03.av";
				else if(bt2==4)
					resP = "/av/mae04.av";
				if(resP!=null){
					byte walk = Tools.str2byte(ss[i][5]);
					short[] phase = Tools.splitStrToShortArr(ss[i][6],",");
					if(phase!=null&&phase.length==1&&phase[0]==0){
						phase = null;
					}
					boolean allowAdd = true;
					// Unlike scene roles, a visible enemy with no phase list appears in every
					// phase.
					if(phase!=null){
					    if(!Tools.intArrContain(phase,GameData.phase)){
							allowAdd = false;
						}
					}
				    int[] preEvent = Tools.splitStrToIntArr(ss[i][7],",");
				    if(preEvent!=null&&preEvent.length==1&&preEvent[0]==0){
				    	preEvent = null;
				    }
				    if(allowAdd&&preEvent!=null){
					    for(int k=0;k<preEvent.length;k++){
					    	if(preEvent[k]>0&&!Tools.intArrContain(GameData.finishedEvent,preEvent[k])){
					    		allowAdd = false;
								break;
					    	}
					    	if(preEvent[k]<0&&Tools.intArrContain(GameData.finishedEvent,-preEvent[k])){
					    		allowAdd = false;
								break;
					    	}
					    }
				    }
				    if(allowAdd){
						// The id comes from the row position within this scene's block, so
						// reordering rows changes enemy ids.
						short id = (short)(i+1);
						short[] pos = new short[2];
						// The sprite starts at the centre of its area (x, y, w, h). For example,
						// {100,40,60,20} places it at (130,50).
						pos[0] = (short)(rng[0] + rng[2] /2);
						pos[1] = (short)(rng[1] + rng[3] /2);
						
						Animate ani = new Animate();
						ani.readFile(resP,"/av/pics",0);
						MySprite role = new MySprite(ani);
						role.id = id;
						role.layerType = 1;
						role.spriteType = 3;
						role.setPosition(pos[0],pos[1]);
						role.srcPos = new short[]{pos[0],pos[1]};
						// The result is always 0 to 3, because even Math.abs(Integer.MIN_VALUE)
						// leaves a remainder of 0.
						byte dir = (byte)(Math.abs(SceneCanvas.ran.nextInt())%4);
						role.changeDirect(dir);
						role.speed = 1;
						role.canCrossBlock = false;
						role.range = rng;
						role.canMove = walk==1;
						role.enemyNums = eType;
						role.enemyRnd = rnd;
						vc.addElement(role);
				    }
				}
			}
		}
		
		MySprite[] mysprite = null;
		if(vc.size()>0){
			mysprite = new MySprite[vc.size()];
			vc.copyInto(mysprite);
		}
		return mysprite;
	}
	byte sceneEnemyCount ;
	short[][] sceneEnemys ;
	short[][] sceneEnemyArea ;
	short[][] sceneEnemyRnd ;
	String bBgPath ;
	String[] bBgAvImgPath ;
	short[][] bBgAvImgPos ;
	private Vector loadTeamRoles(Vector vc){
		// A pending auto-event scene load consumes the flag and skips both leader placement and
		// adding the team to the list.
		if(EventManager.loadAutoEventScene)
			EventManager.loadAutoEventScene = false;
		else{
		if(!this.notLoadPlayPosition){
			RoleData rd = GameData.getRoleDataById(GameData.teamRoles[GameData.firstRoleIndex].id);
			// A position saved in RoleData wins only once, right after loading a save.
			if(rd!=null&&GameData.afterLoad){
				GameData.teamRoles[GameData.firstRoleIndex].setPosition(rd.xPosition,rd.yPosition);
				GameData.teamRoles[GameData.firstRoleIndex].changeDirect(rd.currentDirect);
				GameData.afterLoad = false;
			}else{
				// nextRolePos is a 1-based entry into this scene's first-role position table, and
				// 0 leaves roleScenePosition unchanged.
				if(nextRolePos > 0) {
					GameData.getSceneChangeLib();
					if(GameData.allSceneConnect != null) {
						int sIndex = GameData.getChangeSceneNumberIndex(GameData.sceneNum);
						if(sIndex >= 0) {
							firstRolePosDir = GameData.allScenefirstRolePosDir[sIndex];
							GameData.roleScenePosition = firstRolePosDir[nextRolePos - 1];
						}
					}
				}
				if(GameData.roleScenePosition != null) {
					// Leaving a special scene for a normal one restores the spot recorded before
					// entering it, instead of using the entry position.
					if(inSpecialScene && !Tools.intArrContain(specialSceneArr,GameData.sceneNum)) {//从触龙神场景走到其他场景
						GameData.teamRoles[GameData.firstRoleIndex].setPosition(x_beforeGoToSpecialScene, y_beforeGoToSpecialScene);
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(dir_beforeGoToSpecialScene);
						inSpecialScene = false;
					} else {
						if (isGoToSpecialScene) {
							inSpecialScene = true;
							isGoToSpecialScene = false;
						}
						GameData.teamRoles[GameData.firstRoleIndex].setPosition(GameData.roleScenePosition[0],GameData.roleScenePosition[1]);
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(GameData.roleScenePosition[2]);
					}
				}else{
					// With no entry position, the leader goes to the default scene's entry
					// defaultScene[1] (1-based), or to its first entry.
					int sIndex = GameData.getChangeSceneNumberIndex(GameData.defaultScene[0]);
					if(sIndex >= 0) {
						short[][] sfpd = GameData.allScenefirstRolePosDir[sIndex];
						short[] pd = sfpd[0];
						if(GameData.defaultScene != null && GameData.defaultScene.length >= 2)
							pd = sfpd[GameData.defaultScene[1] - 1];
						GameData.teamRoles[GameData.firstRoleIndex].setPosition(pd[0],pd[1]);
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(pd[2]);
					}
				}
			}
		}
		// Inside Taroma or the sky, the leader flies instead of changing body.
		if(!inTaroma && !inSky){
			changeBody(GameData.teamRoles[GameData.firstRoleIndex].xPosition, GameData.teamRoles[GameData.firstRoleIndex].yPosition, GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
		}else{
			if(inSky)GameData.teamRoles[GameData.firstRoleIndex].inSky = true;
			GameData.teamRoles[GameData.firstRoleIndex].startFly(GameData.teamRoles[GameData.firstRoleIndex].xPosition,GameData.teamRoles[GameData.firstRoleIndex].yPosition,GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
		}
		for(byte i=0;i<GameData.teamRoles.length;i++){
			vc.addElement(GameData.teamRoles[i]);
			// Only members of sprite type 1 stay visible, and the rest follow hidden.
			if(GameData.teamRoles[i].spriteType!=1)
				GameData.teamRoles[i].visible = false;
		}
		}
		return vc;
	}
	
	/**
	 * 读取当前场景中满足阶段和前置事件条件的箱子
	 */
	private Box[] loadSceneBox()
	{
		Box[] boxs = null;
		Vector vc = null;
		// The box table is loaded here and released by Box.clearData once this scene's boxes are
		// built. Boxes with no phase list appear in every phase.
		Box.readBoxData();
		if(Box.boxSceneNo != null){
			vc = new Vector();
			for(short i = 0; i < Box.boxSceneNo.length; i++) {
				if(Box.boxSceneNo[i] == GameData.sceneNum) {
					int[] phases = null;
					boolean openBox = true;
					if(Box.boxPhases != null) phases = Box.boxPhases[i];
					if(phases!=null&&phases.length==1&&phases[0]==0){
						phases = null;
					}
					if(phases!=null){
						if(!Tools.intArrContain(phases,GameData.phase)){
							openBox = false;
						}
					}
				  //先检测是否满足前置条件
					int[] preEvent = null;
					if(Box.boxPreEvent != null) preEvent = Box.boxPreEvent[i];
					if(preEvent!=null&&preEvent.length==1&&preEvent[0]==0){
						preEvent = null;
					}
					if(openBox&&preEvent!=null){
					    for(int j=0;j<preEvent.length;j++){
					    	if(preEvent[j]>0&&!Tools.intArrContain(GameData.finishedEvent,preEvent[j])){
					    		openBox = false;
								break;
					    	}
					    	if(preEvent[j]<0&&Tools.intArrContain(GameData.finishedEvent,-preEvent[j])){
					    		openBox = false;
								break;
					    	}
					    }
				    }
					
					if(!openBox)
						continue;
					short boxNo = Box.boxId[i];					
					Box boxActor = new Box(boxNo);
					if(boxActor != null) vc.addElement(boxActor);					
				}
			}
			if(vc.size()>0){
				boxs = new Box[vc.size()];
				vc.copyInto(boxs);
			}
			Box.clearData();
		}
        return boxs;
	}
	private void getSceneData()
	{
		try {
			// The fields are reset first, so a scene missing from the index, or an exception part
			// way through, leaves no data from the previous scene.
			sceneBgCor = 0 ;
			bBgPath = null ;
			bBgAvImgPath = null ;
			bBgAvImgPos = null ;
			GameData.gameMusic = null ;

			short sNumIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
			if(sNumIndex >= 0){
				sceneBgCor = GameData.sceneBgCor[sNumIndex];
				if(GameData.sceneEnemyCountArr != null)
					sceneEnemyCount = GameData.sceneEnemyCountArr[sNumIndex];
				// battleBgNo and musicNo are 1-based, and a battleBgNo of 0 means no battle
				// background.
				if(GameData.allBattleMap != null && GameData.battleBgNo != null && GameData.battleBgNo[sNumIndex] > 0){
					int index = GameData.battleBgNo[sNumIndex] - 1;
					bBgPath = Tools.splitStr(GameData.allBattleMap[index][1],",")[0];
					// "-1" or "0" means no animated layers. Otherwise the entries are "path,x,y"
					// items separated by "|".
					if(!GameData.allBattleMap[index][2].equals("-1") && !GameData.allBattleMap[index][2].equals("0")){
						String[] bBgAvStr = Tools.splitStr(GameData.allBattleMap[index][2],"|");
						if(bBgAvStr != null){
							bBgAvImgPath = new String[bBgAvStr.length];
							bBgAvImgPos = new short[bBgAvStr.length][];
							for(int j = 0; j < bBgAvStr.length; j++){
								String[] bBgAvArr = Tools.splitStr(bBgAvStr[j],",");
								bBgAvImgPath[j] = bBgAvArr[0];
								bBgAvImgPos[j] = new short[]{Tools.str2short(bBgAvArr[1]),Tools.str2short(bBgAvArr[2])};
							}
						}
					}				
				}
				if(GameData.allSceneMusic != null && GameData.musicNo!=null)
					GameData.gameMusic = GameData.allSceneMusic[GameData.musicNo[sNumIndex] - 1];
			}	
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	private void clearResource()
	{
		// NPC walking is stopped while the sprites still exist, before the layer is dropped.
		this.stopAllNpcAutoWalk();
		if(GameData.teamRoles!=null&&GameData.teamRoles[GameData.firstRoleIndex]!=null)
			GameData.teamRoles[GameData.firstRoleIndex].inCommandWalk = false;
		cloudAni = null;
		if(spriteLayer!=null){
			spriteLayer.sprites = null;
			spriteLayer.clearBuildings();
			spriteLayer.clearSprites();
			spriteLayer = null;
			SpriteLayer.self = null;
		}
		battle = null;
		chatBoard = null;
		systemPan = null;
		if(map!=null){
			map.clear();
			map = null;
		}
		// The file-existence caches are cleared along with the image pool.
		if(Config.isClearPool){
			Pool.clear(0);
			Tools.notExistFileNameVC = null;
			Tools.existFileNameVC = null;
		}
		if(Config.moreSleep)
		try{
			System.gc();
			Thread.sleep(200);
		}catch(InterruptedException ex){
			ex.printStackTrace();
		}
	}
	public void returnScene(){
		VKey.showFour_Direction=true;
		VKey.show_ok=true;
		VKey.show_cancel=true;
		if(Config.isClearPool){
			SystemPan.clearStaticImg();
			Pool.clear(0);
			Tools.notExistFileNameVC = null;
			Tools.existFileNameVC = null;
		}
		if(Config.moreSleep)
		try{
			System.gc();
			Thread.sleep(200);
		}catch(InterruptedException ex){
			ex.printStackTrace();
		}
		// With unloadBeforeBattle the scene was released, so it is fully rebuilt. Otherwise the
		// music only restarts when no player exists or a different track is playing.
		if(Config.unloadBeforeBattle){
			start();
		}else{
			if((Main.musicMaster==null||(Main.musicMaster.musicURL!=null&&GameData.gameMusic!=null&&!Main.musicMaster.musicURL.endsWith(GameData.gameMusic))) || (Main.musicMaster==null))
				Main.self.playMusic(GameData.gameMusic,-1,Config.musicVolumn);
			this.gameState = 0 ;
		}
		try{
			Thread.sleep(400);
		}catch(InterruptedException ex){
			ex.printStackTrace();
		}
	}
	private Animate[] cloudAni ;
}
